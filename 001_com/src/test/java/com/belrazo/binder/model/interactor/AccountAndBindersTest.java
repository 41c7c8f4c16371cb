/*
 * Checks the binder interactor against a freshly signed-up account. A created binder must come
 * back named and owned, and it must be the only one listed. Querying an unknown id must fail with
 * an error code instead of completing. Result records what an Interactor.Callback received, and
 * the other interactor tests in this package reuse it; each test signs out afterwards.
 */
package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.UserBinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class AccountAndBindersTest {

    /** Records what a callback received. */
    static class Result<T> implements Interactor.Callback<T> {
        /**
         * Lets a test tell a completed call from one that failed or never called back, since value
         * alone can be null in both cases.
         */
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
            // Only the code is kept; the message is dropped.
            errorCode = code;
        }
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void createdBinderIsListedWithItsName() {
        TestSupport.signUp(TestSupport.email("u"), "Ann");
        UserBindersInteractor interactor = new UserBindersInteractorImpl();
        Result<UserBinder> created = new Result<>();
        interactor.createBinder("Plans for May", created);
        assertTrue(created.completed);
        assertEquals("Plans for May", created.value.getName());
        assertTrue(created.value.isOwner());

        Result<Collection<UserBinder>> list = new Result<>();
        // The account is new, so the list must hold the created binder (matched by equality) and
        // nothing else.
        interactor.retrieveBinders(true, list);
        assertTrue(list.value.contains(created.value));
        assertEquals(1, list.value.size());
    }

    @Test
    public void missingBinderGivesErrorCode() {
        TestSupport.signUp(TestSupport.email("u"), "Ann");
        Result<UserBinder> r = new Result<>();
        new UserBindersInteractorImpl().queryBinder("B-none", r);
        assertFalse(r.completed);
        // The call must fail through onError with this code and never reach onCompleted.
        assertEquals(404, r.errorCode);
    }
}
