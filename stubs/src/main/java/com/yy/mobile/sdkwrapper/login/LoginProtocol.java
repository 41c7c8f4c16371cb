// Stand-in for the YY auth SDK's login protocol (auth SDK, not rebuilt): plain.
package com.yy.mobile.sdkwrapper.login;

public class LoginProtocol {

    public void initEventHandler() {
    }

    public static class Factory {
        private static final LoginProtocol INSTANCE = new LoginProtocol();

        public static LoginProtocol get() {
            return INSTANCE;
        }
    }
}
