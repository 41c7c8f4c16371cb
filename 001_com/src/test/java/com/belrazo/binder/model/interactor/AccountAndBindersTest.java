package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collection;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountAndBindersTest {

    /** Records what a callback received. */
    static class Result<T> implements Interactor.Callback<T> {
        boolean completed;
        T value;
        int errorCode;

        @Override
        public void onCompleted(T response) {
            completed = true;
            value = response;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }
    }

    private static String newEmail() {
        return "u" + UUID.randomUUID() + "@test.invalid";
    }

    private static void signUp(String email, String password) {
        Result<Void> r = new Result<>();
        new LoginInteractorImpl().register(email, "Ann", "Lee", password, "UTC", r);
        assertTrue(r.completed);
    }

    @Test
    public void signedUpUserLogsInAndWrongPasswordIsRefused() {
        String email = newEmail();
        signUp(email, "secret1");
        Result<Void> logout = new Result<>();
        MyProfileInteractorImpl.getInstance().logout(logout);
        assertTrue(logout.completed);
        assertFalse(SdkFactory.getBinderSdk().isLoggedIn());

        Result<Void> wrong = new Result<>();
        new LoginInteractorImpl().loginWithEmail(email, "secret2", wrong);
        assertFalse(wrong.completed);
        assertEquals(401, wrong.errorCode);
        assertFalse(SdkFactory.getBinderSdk().isLoggedIn());

        Result<Void> right = new Result<>();
        new LoginInteractorImpl().loginWithEmail(email, "secret1", right);
        assertTrue(right.completed);
        assertEquals(email, MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void createdBinderIsListedWithItsName() {
        signUp(newEmail(), "pw");
        UserBindersInteractor interactor = new UserBindersInteractorImpl();
        Result<UserBinder> created = new Result<>();
        interactor.createBinder("Plans for May", created);
        assertTrue(created.completed);
        assertEquals("Plans for May", created.value.getName());
        assertTrue(created.value.isOwner());

        Result<Collection<UserBinder>> list = new Result<>();
        interactor.retrieveBinders(true, list);
        assertTrue(list.value.contains(created.value));
        assertEquals(1, list.value.size());
    }

    @Test
    public void missingBinderGivesErrorCode() {
        signUp(newEmail(), "pw");
        Result<UserBinder> r = new Result<>();
        new UserBindersInteractorImpl().queryBinder("B-none", r);
        assertFalse(r.completed);
        assertEquals(404, r.errorCode);

        Result<Void> mute = new Result<>();
        new UserBindersInteractorImpl().mute(new UserBinder(SdkFactory.getBinderSdk().getUserId(), "gone"), true, mute);
        assertEquals(404, mute.errorCode);
        assertNull(mute.value);
    }
}
