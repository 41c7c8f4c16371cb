/*
 * Lets callers ask an implementer for its current BinderFolder.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFolder;

public interface FilesDataProvider {

    BinderFolder getCurrentFolder();

}
