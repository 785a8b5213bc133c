package com.wellaren.manager;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModuleData;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ForumManager against the forum server replacement that the test application starts. */
@RunWith(RobolectricTestRunner.class)
public class ForumManagerTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private final ForumManager forum = app.forumManager;
    private final ForumModuleData module = forum.getModule(1);

    @Test
    public void loginAndUser() throws Exception {
        assertFalse(forum.login("alice", "nope").success);
        assertFalse(forum.isLoggedIn());
        assertNull(app.credentialStore.getUserName(module));
        forum.loadUser(1);
        assertNull(module.user);

        assertTrue(forum.login("bob", "builder99").success);
        forum.loadUser(1);
        assertEquals(2, module.user.userId);
        assertEquals("bob", module.user.userName);
        assertTrue(module.isRestricted());
        assertEquals("bob", app.credentialStore.getUserName(module));
    }

    @Test
    public void statisticsCountSessionsAndSignOutEndsOne() throws Exception {
        forum.loadConfig(1);
        ServiceResult<ForumStatistics> guest = forum.getStatistics(1);
        assertEquals(Long.valueOf(0), guest.data.totalOnline);
        assertEquals(Long.valueOf(1), guest.data.guestOnline);

        forum.login("alice", "wonderland");
        ForumStatistics member = forum.getStatistics(1).data;
        assertEquals(Long.valueOf(1), member.totalOnline);
        assertEquals(Long.valueOf(0), member.guestOnline);

        assertTrue(forum.signOut(1));
        forum.sessionToken = null;
        assertFalse(forum.signOut(1));
        forum.loadUser(1);
        assertNull(module.user);
    }
}
