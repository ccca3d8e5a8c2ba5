package com.jaltano.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.next.easynavigation.view.EasyNavigationBar;

import org.junit.Test;

public class FirstStartTest extends AppTestCase {

    @Test
    public void laterStartSkipsDialogAndShowsHotPage() {
        agreedBefore();
        final MainActivity activity = launch().get();
        waitFor(() -> activity.getNavigationBar() != null && activity.getNavigationBar().getViewPager() != null);
        EasyNavigationBar bar = activity.getNavigationBar();
        assertEquals(4, bar.getViewPager().getAdapter().getCount());
        assertNotNull(server.lastParams("/wallp/user/init"));
        assertEquals("hot", server.lastParams("/wallp/image/list").get("imgtype"));
    }
}
