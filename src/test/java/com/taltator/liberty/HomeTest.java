/*
 * Checks that after signing in, Home opens with the dashboard fragment in its frame.
 */
package com.taltator.liberty;

import static org.junit.Assert.assertTrue;

import com.taltator.liberty.activity.Home;
import com.taltator.liberty.fragment.DashboardFragment;

import org.junit.Test;

public class HomeTest extends AppTest {
    @Test
    public void homeOpensOnTheDashboard() {
        Home home = openHome("ravi", "ravi123");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof DashboardFragment);
    }
}
