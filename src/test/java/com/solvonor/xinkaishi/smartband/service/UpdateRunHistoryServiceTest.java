/*
 * Robolectric tests for the service that uploads runs kept locally through UploadRunRecoredDao.
 * Each kept record holds the run as Gson JSON with flag "0". Once the run is on the server, the
 * record's flag becomes "1" and the server store holds the run under the user's band record. setUp
 * resets the database helper singleton and signs in a new user before each test. The tests cover
 * three cases: the run screen starting the service, a record added mid-upload staying at "0", and
 * an empty table sending nothing.
 */
package com.solvonor.xinkaishi.smartband.service;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.titlebar.TitleBar;
import com.solvonor.xinkaishi.bean.RunInfo;
import com.solvonor.xinkaishi.bean.RunLocation;
import com.solvonor.xinkaishi.bean.user.User;
import com.solvonor.xinkaishi.net.ApiGateway;
import com.solvonor.xinkaishi.smartband.activity.SportsRunActivity;
import com.solvonor.xinkaishi.smartband.sqlites.DatabaseHelper;
import com.solvonor.xinkaishi.smartband.sqlites.dao.UploadRunRecoredDao;
import com.solvonor.xinkaishi.smartband.sqlites.model.UploadRunRecored;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import apphost.StartSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateRunHistoryServiceTest {

    private User me;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the static helper so records from an earlier test's database are not seen.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        StartSession.server();
        me = StartSession.signIn("13923" + (System.nanoTime() % 900000 + 100000));
    }

    private JsonArray serverRuns() {
        // A user with no uploads has no band record yet, so an empty array is returned instead of
        // null.
        JsonObject band = StartSession.server().store().kind("band").get(me.getId());
        return band == null ? new JsonArray() : band.getAsJsonArray("runs");
    }

    @Test
    public void runSavedOfflineIsUploadedLater() throws Exception {
        // a finished run that could not reach the server: kept as SportsRunFragment keeps it
        RunInfo run = new RunInfo();
        run.userId = me.getId();
        run.startTime = System.currentTimeMillis() - 20 * 60 * 1000L;
        run.endTime = System.currentTimeMillis();
        run.duration = 1200;
        run.distance = 3150;
        // The stored run carries one location at the start time, and 3150 m that the history must
        // later show as "3.15".
        run.calorie = 210000;
        run.runLocations = new ArrayList<>();
        RunLocation at = new RunLocation();
        at.x = 31.2304;
        at.y = 121.4737;
        at.time = run.startTime;
        run.runLocations.add(at);
        UploadRunRecoredDao dao = new UploadRunRecoredDao();
        // Saved with flag "0" and keyed by end time, the same shape keepRun uses below.
        dao.Add(new UploadRunRecored(ApiGateway.getGson().toJson(run), "0", run.endTime));

        // the next time the run screen opens (the steps card's run button), it starts the upload service
        SportsRunActivity screen = Robolectric.buildActivity(SportsRunActivity.class, new Intent(app, SportsRunActivity.class)).setup().get();
        // Only the last started intent for the upload service is kept. Other recorded services are
        // drained and ignored.
        Intent upload = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (UpdateRunHistoryService.class.getName().equals(started.getComponent().getClassName())) {
                upload = started;
            }
        }
        // The recorded start is replayed by hand because Robolectric does not run started services
        // itself.
        Robolectric.buildService(UpdateRunHistoryService.class, upload).create().startCommand(0, 1);
        StartSession.waitFor(() -> serverRuns().size() == 1);
        // The first record turns to "1" only after the server has the run, so both conditions are
        // awaited in that order.
        StartSession.waitFor(() -> "1".equals(dao.GetAll().get(0).getFlag()));
        assertEquals(run.startTime, serverRuns().get(0).getAsJsonObject().get("startTime").getAsLong());
        // and the run history shows it
        TitleBar title = screen.findViewById(R.id.layout_header);
        // The title bar's right text opens the history, which must total 3.15 from the single 3150
        // m run.
        title.getRightTextView().performClick();
        StartSession.waitFor(() -> {
            TextView total = screen.findViewById(R.id.total_distance);
            return total != null && "3.15".equals(total.getText().toString());
        });
    }

    /** Keeps a run of this user that is not uploaded yet, as SportsRunFragment keeps it. */
    private void keepRun(UploadRunRecoredDao dao, long startTime, long endTime, double distance) {
        RunInfo run = new RunInfo();
        run.userId = me.getId();
        run.startTime = startTime;
        run.endTime = endTime;
        // Whole seconds between the two times; for example, 20 minutes is 1,200,000 ms, giving a
        // duration of 1200.
        run.duration = (int) ((endTime - startTime) / 1000);
        run.distance = distance;
        run.runLocations = new ArrayList<>();
        dao.Add(new UploadRunRecored(ApiGateway.getGson().toJson(run), "0", run.endTime));
    }

    @Test
    public void runSavedWhileUploadingStaysPending() throws Exception {
        UploadRunRecoredDao dao = new UploadRunRecoredDao();
        // The first run starts an hour ago and lasts 20 minutes, so its end time falls before the
        // second run's.
        long firstStart = System.currentTimeMillis() - 60 * 60 * 1000L;
        keepRun(dao, firstStart, firstStart + 20 * 60 * 1000L, 3150);
        // The service is started before the second run is kept, so the second record appears while
        // the first upload is in progress.
        Robolectric.buildService(UpdateRunHistoryService.class, new Intent(app, UpdateRunHistoryService.class)).create().startCommand(0, 1);
        // a second run is kept while the first upload is still on its way
        keepRun(dao, System.currentTimeMillis() - 30 * 60 * 1000L, System.currentTimeMillis(), 4200);
        // Relies on GetAll returning records in the order they were added, with index 0 as the
        // first run.
        StartSession.waitFor(() -> "1".equals(dao.GetAll().get(0).getFlag()));
        assertEquals(1, serverRuns().size());
        // The second record stays "0" and the server holds only one run, so only the record
        // present at the start was sent.
        assertEquals("0", dao.GetAll().get(1).getFlag());
    }

    @Test
    public void nothingPendingSendsNothing() throws Exception {
        // With no kept records the service still runs a start command, and after settling the user
        // has no band record at all.
        Robolectric.buildService(UpdateRunHistoryService.class, new Intent(app, UpdateRunHistoryService.class)).create().startCommand(0, 1);
        StartSession.settle();
        assertTrue(serverRuns().size() == 0);
    }
}
