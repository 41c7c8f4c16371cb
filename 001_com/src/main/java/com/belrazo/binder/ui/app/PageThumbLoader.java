/*
 * Registered for BinderPage through Factory; for each page it builds a File from the page's
 * thumbnail path and hands it to Glide's own File-to-InputStream loader, which does the reading.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.File;
import java.io.InputStream;

/**
 * Glide's loader for a page: the page's thumbnail file on the local disk (its background when it
 * has no thumbnail of its own). A page with neither loads nothing and keeps its placeholder.
 */
public class PageThumbLoader implements ModelLoader<BinderPage, InputStream> {
    private final ModelLoader<File, InputStream> fileLoader;

    private PageThumbLoader(ModelLoader<File, InputStream> fileLoader) {
        this.fileLoader = fileLoader;
    }

    @Override
    public LoadData<InputStream> buildLoadData(BinderPage page, int width, int height, Options options) {
        String path = page.getThumbnailPath();
        // Null load data tells Glide this loader has nothing for the page, so an empty path never
        // reaches the file loader.
        return TextUtils.isEmpty(path) ? null : fileLoader.buildLoadData(new File(path), width, height, options);
    }

    @Override
    public boolean handles(BinderPage page) {
        // Claims every page, so this loader is always asked; pages without a path are sorted out
        // in buildLoadData.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<BinderPage, InputStream> {
        @Override
        public ModelLoader<BinderPage, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new PageThumbLoader(multiFactory.build(File.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
