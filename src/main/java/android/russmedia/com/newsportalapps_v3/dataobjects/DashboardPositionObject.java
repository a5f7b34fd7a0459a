/*
 * Contract for items placed at a dashboard position that fire a one-time action on a parent
 * fragment, tracked by an already-triggered flag.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;

public interface DashboardPositionObject {
    public Integer getDashboardPosition();
    public void setDashboardPosition(Integer dashboardPosition);
    public void triggerDashboardAction(RMFragment parent);
    public boolean isAlreadyTriggered();
    public void setAlreadyTriggered(boolean alreadyTriggered);

}
