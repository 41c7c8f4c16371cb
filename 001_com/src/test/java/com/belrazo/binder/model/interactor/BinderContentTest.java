package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.TestSupport;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinderContentTest {
    private UserBinder binder;

    @Before
    public void signUpWithBinder() {
        TestSupport.signUp(TestSupport.email("u"), "Ann");
        // Result serves as the callback and is read right after the call, so the test relies on
        // createBinder calling back before it returns.
        AccountAndBindersTest.Result<UserBinder> created = new AccountAndBindersTest.Result<>();
        new UserBindersInteractorImpl().createBinder("Team room", created);
        binder = created.value;
    }

    @After
    public void signOut() {
        TestSupport.signOut();
    }

    @Test
    public void messageSentThroughOneInteractorReachesAnotherWatchingTheBinder() {
        final List<BinderFeed> received = new ArrayList<>();
        BinderFeedsInteractor watcher = new BinderFeedsInteractorImpl();
        // Initialising with a callback is what makes this interactor watch the binder.
        watcher.init(binder.getInnerBinder(), new BinderFeedsInteractor.OnBinderFeedCallback() {
            @Override
            public void onBinderFeedsCreated(List<BinderFeed> feeds) {
                received.addAll(feeds);
            }

            @Override
            public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
            }

            @Override
            public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
            }
        });

        BinderFeedsInteractor sender = new BinderFeedsInteractorImpl();
        // With a null callback the sender watches nothing and only sends.
        sender.init(binder.getInnerBinder(), null);
        AccountAndBindersTest.Result<Void> sent = new AccountAndBindersTest.Result<>();
        sender.sendTextMessage("hello there", null, sent);
        assertTrue(sent.completed);

        // Exactly one feed reaches the watcher, with type 102 and the sent text as its comment.
        assertEquals(1, received.size());
        assertEquals(102, received.get(0).getType());
        assertEquals("hello there", received.get(0).getBinderComment().getText());
        // The signed-in user is both sender and watcher, so the feed counts as sent from myself.
        assertTrue(received.get(0).isSentFromMyself());

        // After cleanup the watcher hears nothing more: the second message leaves received at one,
        // though both messages are on the server.
        watcher.cleanup();
        sender.sendTextMessage("second", null, new AccountAndBindersTest.Result<Void>());
        assertEquals(1, received.size());
        AccountAndBindersTest.Result<Collection<BinderFeed>> all = new AccountAndBindersTest.Result<>();
        sender.retrieveAllFeeds(all);
        assertEquals(2, all.value.size());
    }

    @Test
    public void aPageCopiedWithItsAnnotationsButNotItsCommentsKeepsOnlyTheAnnotations() {
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder.getInnerBinder());
        // A whiteboard file in the binder's root gives a page to decorate.
        BinderPage page = TestSupport.await((Interactor.Callback<BinderFile> cb) ->
                importer.createWhiteboardFile(null, 800, 600, "Board", cb)).getFirstPage();
        PageProfileInteractor profile = new PageProfileInteractorImpl();
        profile.init(page, null);
        // The source page gets one element and one comment before the copy.
        TestSupport.await((Interactor.Callback<BinderPageElement> cb) -> profile.createElement("<path d=\"M0 0L9 9\"/>", cb));
        TestSupport.await((Interactor.Callback<BinderComment> cb) -> profile.createComment("Nice", null, 0, cb));
        AccountAndBindersTest.Result<UserBinder> archive = new AccountAndBindersTest.Result<>();
        new UserBindersInteractorImpl().createBinder("Archive", archive);

        // As the page viewer's Copy to asks.
        BinderFileFolderInteractorImpl files = new BinderFileFolderInteractorImpl();
        files.init(binder.getInnerBinder(), null);
        // Annotations true and comments false; a null target folder puts the copy in the archive's
        // root.
        TestSupport.await((Interactor.Callback<Void> cb) -> files.copyPages(Arrays.asList(page), archive.value, null, true, false, cb));

        BinderFileFolderInteractorImpl copies = new BinderFileFolderInteractorImpl();
        copies.init(archive.value.getInnerBinder(), null);
        // The archive's root holds only the copied file, so its first file's first page is the
        // copy.
        BinderPage copy = TestSupport.await((Interactor.Callback<List<BinderFile>> cb) -> copies.retrieveSubFiles(null, cb)).get(0).getFirstPage();
        PageProfileInteractor copied = new PageProfileInteractorImpl();
        copied.init(copy, null);
        // The element comes across and the comment does not.
        assertEquals(1, TestSupport.await((Interactor.Callback<List<BinderPageElement>> cb) -> copied.retrieveElements(cb)).size());
        assertEquals(0, TestSupport.await((Interactor.Callback<List<BinderComment>> cb) -> copied.retrieveComments(cb)).size());
    }

    @Test
    public void completedTodoShowsCompletedInTheList() {
        BinderTodoListInteractor list = new BinderTodoListInteractorImpl();
        list.init(binder.getInnerBinder(), null);
        AccountAndBindersTest.Result<BinderTodo> created = new AccountAndBindersTest.Result<>();
        list.createTodo("Book the room", null, created);
        assertTrue(created.completed);

        TodoProfileInteractor profile = new TodoProfileInteractorImpl();
        profile.init(created.value, null);
        AccountAndBindersTest.Result<Void> done = new AccountAndBindersTest.Result<>();
        profile.markCompleted(true, done);
        assertTrue(done.completed);

        AccountAndBindersTest.Result<List<BinderTodo>> todos = new AccountAndBindersTest.Result<>();
        list.retrieveAllTodoList(todos);
        assertEquals(1, todos.value.size());
        assertEquals("Book the room", todos.value.get(0).getName());
        assertTrue(todos.value.get(0).isCompleted());
        AccountAndBindersTest.Result<List<BinderFeed>> activities = new AccountAndBindersTest.Result<>();
        profile.retrieveActivities(activities);
        assertEquals(608, activities.value.get(activities.value.size() - 1).getType());
    }
}
