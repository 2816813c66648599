/*
 * Checks that a first start, with the statics reset by AppHost.start, ends on a MainActivity whose
 * layout holds the framefull fragment container.
 */
package cn.com.pelrara.publicinspectcd;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void firstRunReachesMainActivity() throws Exception {
        MainActivity main = AppHost.start();
        assertNotNull(main.findViewById(R.id.framefull));
    }
}
