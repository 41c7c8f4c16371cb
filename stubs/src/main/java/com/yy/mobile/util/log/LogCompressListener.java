// Stand-in for the YY mobile log-compression callback.
package com.yy.mobile.util.log;

public interface LogCompressListener {
    void onCompressError(int code);
}
