// Stand-in for the meet SDK's file presenting component.
package com.belrazo.meetsdk;

public interface FilePresentingProvider {
    interface OnFilePresentingEventListener {
        void onFilePresentingStopped(FilePresentingProvider provider);
    }

    AnnotationToolProvider getToolProvider();

    void deleteCurrentPage(ApiCallback<Boolean> callback);
}
