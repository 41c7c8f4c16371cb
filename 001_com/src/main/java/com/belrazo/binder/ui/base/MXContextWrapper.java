/*
 * Context wrapper that hands out a layout inflater whose factory brands inflated text, and
 * Resources whose strings are branded. The factory delegates widget creation to the given
 * AppCompatActivity.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

public class MXContextWrapper extends ContextWrapper {

    private AppCompatActivity activity;
    private Resources resources;

    public static MXContextWrapper wrap(Context base, AppCompatActivity activity) {
        return new MXContextWrapper(base, activity);
    }

    public MXContextWrapper(Context base, AppCompatActivity appCompatActivity) {
        super(base);
        this.activity = appCompatActivity;
    }

    @Override
    public Object getSystemService(String name) {
        // LayoutInflater accepts a factory only once. An inflater that already carries
        // MXInflaterFactory is returned as is. One with another Factory2 is cloned into this
        // context and the factory is set on the clone. One without a Factory2 gets the factory
        // directly.
        if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
            // we want to override the default LayoutInflator in this activity to customize
            // some widgets
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            if (inflater.getFactory2() != null) {
                if (inflater.getFactory2() instanceof MXInflaterFactory) {
                    return inflater;
                }
                inflater = inflater.cloneInContext(this);
            }
            LayoutInflaterFactory factory = new MXInflaterFactory(activity);
            LayoutInflaterCompat.setFactory(inflater, factory);
            return inflater;
        } else
            return super.getSystemService(name);
    }

    @Override
    public Resources getResources() {
        // Created on the first call and cached, so every later call returns the same MXResources.
        if (resources == null) {
            resources = new MXResources(super.getResources());
        }
        return resources;
    }
}
