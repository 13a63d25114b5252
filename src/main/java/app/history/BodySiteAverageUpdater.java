/*
 * Writes blood pressure averages onto six body-site text views, one per measuring site.
 * setAverages must supply a table keyed by site index 0 to 5 before updateBodySites runs. A site
 * with an entry shows its average systolic/diastolic pair at full opacity. A site without one
 * shows a dimmed "no record" text instead.
 */
package app.history;

import app.analytics.MetricAccumulator;
import app.binding.ViewHolder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.obdarix.healthlete.raldetra.R;

import java.util.Calendar;
import java.util.Hashtable;

public class BodySiteAverageUpdater {
    private Calendar calendar;
    private Context context;
    ViewHolder bodyView;
    Hashtable<Integer, MetricAccumulator> averages;
    /**
     * Listed in the same order as the site indexes below, so index i in the averages table writes
     * to the view at siteViewIds[i].
     */
    Integer[] siteViewIds = new Integer[]{R.id.txtRightWrist, R.id.txtLeftWrist, R.id.txtRightArm, R.id.txtLeftArm, R.id.txtRightLeg, R.id.txtLeftLeg};
    int[] siteIndexes = new int[]{0, 1, 2, 3, 4, 5};


    public BodySiteAverageUpdater(Context context, Calendar calendar, ViewHolder bodyView) {
        this.context = context;
        this.calendar = calendar;


        this.bodyView = bodyView;
        // Looks up all six site views once, so setStringText and getTextView can reach them by id
        // later.
        bodyView.findViews(siteViewIds);

    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setAverages(Hashtable<Integer, MetricAccumulator> averages) {
        this.averages = averages;
    }

    public void updateBodySites() {
        for (int siteIndex : siteIndexes) {
            if (averages.containsKey(siteIndex)) {
                Resources resources = context.getResources();
                MetricAccumulator average = averages.get(siteIndex);
                int averageSys = average.averageSystolic();
                int averageDia = average.averageDiastolic();
                String averageCaption = resources.getString(R.string.bp_history_body_avg);
                // 120 and 80 show as "120/80" above the caption.
                bodyView.setStringText(siteViewIds[siteIndex], averageSys + "/" + averageDia + "\n" + averageCaption);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Restores full opacity, because an earlier call may have dimmed this view
                    // when the site had no record.
                    bodyView.getTextView(siteViewIds[siteIndex]).setAlpha(1f);
                }
            } else {
                String averageText = context.getResources().getString(R.string.bp_history_body_no_record);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // A site without readings is drawn at 20% opacity.
                    bodyView.getTextView(siteViewIds[siteIndex]).setAlpha(.2f);
                }
                bodyView.getTextView(siteViewIds[siteIndex]).setTextSize(14);
                bodyView.getTextView(siteViewIds[siteIndex]).setText(averageText);
            }
        }
    }
}
