/*
 * Shows one client's details from a JSON string passed in the "client" extra: name, company, sales
 * stage, last update, up to two alerts and a picture, with a pager built from the same JSON. Gson
 * turns the string into a BmbyClientsInfoResponse, and initFields looks up the views once into a
 * ClientHolder, fills them and wires the controls. A side "curtain" panel opens from a button or a
 * right swipe and closes from a button or a left swipe, with isCurtainOpen tracking its state. The
 * meeting and task controls open the web client page; the alarm control shows a set-alert dialog
 * kept in Utils.mSetAlertDialog, so a configuration change can dismiss it.
 */
package com.braretro.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.braretro.R;
import com.braretro.customviews.BmbySetAlertDialog;
import com.braretro.customviews.CustomTextView;
import com.braretro.customviews.DateEditText;
import com.braretro.dto.BmbyClientsInfoResponse;
import com.braretro.ui.adapters.OnSwipeTouchListener;
import com.braretro.ui.adapters.TabPagerAdapter;
import com.braretro.utils.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.viewpagerindicator.TitlePageIndicator;

public class ClientDetailsActivity extends BaseActivity {

    private final String TAG = "ClientDetailsActivity";
    public static final int NUMBER_OF_TABS = 1;
    private String projectId;
    private String type;
    private String id;

    // User interface components
    private TabPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Filled once by initFields; all later view access goes through these references.
     */
    private ClientHolder cHolder = new ClientHolder();
    /**
     * Starts as an empty object and is replaced by the parsed extra in onCreate.
     */
    private BmbyClientsInfoResponse bmbyClientInfo = new BmbyClientsInfoResponse();
    private ScrollView scrollview;
    /**
     * The raw JSON is kept so the adapter and the alarm save can pass it on unchanged.
     */
    private String clientInfo = "";

    /**
     * Lets a left swipe close the curtain only when it is open; set true by each opening path and
     * false by each closing path.
     */
    private boolean isCurtainOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_details);

        // get recived intent 
        Bundle savedPref = getIntent().getExtras();
        // Returns before initFields when there are no extras, so scrollview stays null.
        if(savedPref == null || savedPref.isEmpty())
        {
            return;
        }

        try
        {
            // Defaults to "" so the isEmpty check below never sees null.
            clientInfo = savedPref.getString("client", "");
            if(clientInfo.isEmpty())
            {
                finish();
            }

            Log.i(TAG, "clientInfo: \n" + clientInfo);
            // load serialized json client object in bmbyClientInfo
            bmbyClientInfo = new Gson().fromJson(clientInfo, BmbyClientsInfoResponse.class);
            // Gson returns null for empty input, so an empty "client" extra stops here before any
            // view is touched.
            if (bmbyClientInfo == null)
                return;

            // The pager adapter gets the same raw JSON, not the parsed object.
            mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), clientInfo);
            mViewPager = (ViewPager) findViewById(R.id.item_details_menu_navigation);
            mViewPager.setAdapter(mPagerAdapter);

            /* Init User Interface Components */
            initFields();
            Log.i(TAG, "projectId: " + projectId + " ;; type: " + type + " ;; id: " + id);

            // Posted so the scroll to the top runs after layout, when the content height is known.
            scrollview.post(new Runnable() { public void run() { scrollview.fullScroll(ScrollView.FOCUS_UP); } });
        }
        catch (Exception e)
        {
            Log.i(TAG, "ClientDetailsActivity: " + e.getMessage());

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null when onCreate returned before initFields, so the scroll is skipped then.
        if (scrollview != null)
        {
            scrollview.post(new Runnable()
            {
                public void run()
                {
                    scrollview.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }

        // The dialog is shared through a static field in Utils, so only one set-alert dialog is
        // tracked; a showing one is dismissed when the configuration changes.
        if(Utils.mSetAlertDialog != null && Utils.mSetAlertDialog.isShowing())
        {
            Utils.mSetAlertDialog.dismiss();
        }
    }

    /**
     * Looks up each view into cHolder, wires the curtain, swipe, tab strip and action controls,
     * then fills the fields from bmbyClientInfo. It needs mViewPager set first, since the tab
     * strip is bound to it, and bmbyClientInfo parsed, since alert must be non-null for the size
     * checks.
     */
    private void initFields() {
        Log.e("ClientDetailsActivity", "initFields");
        /* Init Fields of UI */
        cHolder.sellStageTextView = (TextView) findViewById(R.id.item_details_sell_stage);
        cHolder.updatedDate = (TextView) findViewById(R.id.item_details_updated_date);
        cHolder.fullNameTextView = (TextView) findViewById(R.id.item_fullname);
        cHolder.companyTextView = (TextView) findViewById(R.id.item_company);
        cHolder.firstAlert = (TextView) findViewById(R.id.first_alert);
        cHolder.secondAlert = (TextView) findViewById(R.id.second_alert);
        cHolder.curtainView = (LinearLayout) findViewById(R.id.searchOptionWindow);
        cHolder.statusViewContainer = (RelativeLayout) findViewById(R.id.item_details_status_container);
        cHolder.profileImageView = (CircularImageView) findViewById(R.id.item_profile_image_container);
        cHolder.openCurtainControl = (CustomTextView) findViewById(R.id.item_details_open_curtain);

        // Opening slides the curtain in from the left and brings it to the front so it draws over
        // the details.
        cHolder.openCurtainControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Expanded controls for client details */
                cHolder.curtainView.startAnimation(Utils.inFromLeftAnimation());
                cHolder.curtainView.bringToFront();
                cHolder.curtainView.setVisibility(View.VISIBLE);
                isCurtainOpen = true;
            }
        });

        cHolder.closeCurtainControl = (CustomTextView) findViewById(R.id.item_close_curtain);
        // Closing sets the state to false whatever it was, unlike the left swipe, which checks
        // isCurtainOpen first.
        cHolder.closeCurtainControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Collapse controls for client details */
                cHolder.curtainView.startAnimation(Utils.outToLeftAnimation());
                cHolder.curtainView.setVisibility(View.INVISIBLE);
                isCurtainOpen = false;
            }
        });


        cHolder.pagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_title_strip);
        // The tab strip must be bound to mViewPager, which onCreate sets before calling this
        // method.
        cHolder.pagerTabStrip.setTextSize(36);
        cHolder.pagerTabStrip.setViewPager(mViewPager);

        cHolder.clientInfoTopContainer = (RelativeLayout) findViewById(R.id.item_details_container);
        // Swipes on the top container open the curtain to the right and close it to the left.
        cHolder.clientInfoTopContainer.setOnTouchListener(new OnSwipeTouchListener(ClientDetailsActivity.this) {
            public void onSwipeRight() {
                /* Expanded controls for client details */
                cHolder.curtainView.startAnimation(Utils.inFromLeftAnimation());
                cHolder.curtainView.bringToFront();
                cHolder.curtainView.setVisibility(View.VISIBLE);
                isCurtainOpen = true;
            }
            public void onSwipeLeft() {
                if(isCurtainOpen)
                {
                    cHolder.curtainView.startAnimation(Utils.outToLeftAnimation());
                    cHolder.curtainView.setVisibility(View.INVISIBLE);
                    isCurtainOpen = false;
                }
            }

        });

        /* Update view fields */
        Log.e("ClientDetailsActivity", "initFields fill fields");
        cHolder.sellStageTextView.setText(bmbyClientInfo.stage);
        // The last-update value is formatted by Utils.getDate before display.
        cHolder.updatedDate.setText(Utils.getDate(bmbyClientInfo.last_update));
        cHolder.fullNameTextView.setText(bmbyClientInfo.fname + " " + bmbyClientInfo.lname);
        cHolder.companyTextView.setText(bmbyClientInfo.company_name);
        // At most two alerts are shown; with none, both alert views keep the visibility they have
        // in the layout.
        if(bmbyClientInfo.alert.size() > 0)
        {
            cHolder.firstAlert.setText(bmbyClientInfo.alert.get(0).content);
            cHolder.firstAlert.setVisibility(View.VISIBLE);
        }

        if(bmbyClientInfo.alert.size() > 1)
        {
            cHolder.secondAlert.setText(bmbyClientInfo.alert.get(1).content);
            cHolder.secondAlert.setVisibility(View.VISIBLE);
        }
        // One stage color themes the curtain, status bar, open control and tab indicator together;
        // with no color all four get the default stage color.
        if(bmbyClientInfo.stage_color != null)
        {

            // Color.parseColor expects a form like "#RRGGBB"; a malformed value throws
            // IllegalArgumentException, which the catch in onCreate logs, leaving the fields after
            // this point unset.
            cHolder.curtainView.setBackgroundColor(Color.parseColor(bmbyClientInfo.stage_color));
            cHolder.statusViewContainer.setBackgroundColor(Color.parseColor(bmbyClientInfo.stage_color));
            cHolder.openCurtainControl.setTextColor(Color.parseColor(bmbyClientInfo.stage_color));
            cHolder.pagerTabStrip.setIndicatorColor(Color.parseColor(bmbyClientInfo.stage_color));
        }
        else
        {
            cHolder.curtainView.setBackgroundColor(getResources().getColor(R.color.default_stage_color_ui));
            cHolder.statusViewContainer.setBackgroundColor(getResources().getColor(R.color.default_stage_color_ui));
            cHolder.openCurtainControl.setTextColor(getResources().getColor(R.color.default_stage_color_ui));
            cHolder.pagerTabStrip.setIndicatorColor(getResources().getColor(R.color.default_stage_color_ui));
        }

        // "Set meeting controls"
        cHolder.setMeeting = (LinearLayout) findViewById(R.id.item_set_meeting);
        // All three action controls share one listener that switches on the view id.
        cHolder.setMeeting.setOnClickListener(onClickListener);
        cHolder.setTask = (LinearLayout) findViewById(R.id.item_set_task);
        cHolder.setTask.setOnClickListener(onClickListener);
        cHolder.setAlarm = (LinearLayout) findViewById(R.id.item_set_alarm);
        cHolder.setAlarm.setOnClickListener(onClickListener);
        // Assigned here, late in setup, so onCreate's later post and onConfigurationChanged can
        // use it.
        scrollview = (ScrollView) findViewById(R.id.scrollViewContainer);

        // Posted so both scrolls run after layout; the smooth scroll also ends at the top-left.
        scrollview.post(new Runnable() { public void run() { scrollview.fullScroll(ScrollView.FOCUS_UP); scrollview.smoothScrollTo(0, 0);  } });

        // The picture is loaded only when a non-empty address is present; otherwise the image view
        // keeps its layout default.
        if(bmbyClientInfo.picture != null && !bmbyClientInfo.picture.isEmpty())
        {
            ImageLoader.getInstance().displayImage(bmbyClientInfo.picture, cHolder.profileImageView);
        }

        // The base activity's controls are set up last, after every field here is filled.
        super.initControls();

    }


    /**
     * Closing this screen returns to the activity below it in the back stack.
     */
    public void goToPreviousPage(View view) {
        Log.i("SearchActivity", "goToPreviousPage pressed");
        finish();
    }

    /**
     * Created when the activity is constructed, before onCreate, so it is ready when initFields
     * attaches it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The intent is built before the switch, though only meeting and task use it; the
            // clientId is the parsed client's id as text.
            Intent intent = new Intent(ClientDetailsActivity.this, WebClientActivity.class);
            intent.putExtra("clientId", "" +bmbyClientInfo.id);
            // The url holds a %s placeholder and is sent next to the clientId extra.
            intent.putExtra("url", "https://www.crm-portal.example/CRMTasks/TaskEdit.php?ClientID=%s&UniqueID=&actions=addToClient&ContractID=");

            // Meeting and task both open the same task-edit page; alarm shows a dialog instead.
            switch (view.getId()) {
                case R.id.item_set_meeting:
                    startActivity(intent);
                    break;
                case R.id.item_set_task:

                    startActivity(intent);

                    break;
                case R.id.item_set_alarm:

                    // Kept in the static Utils field so onConfigurationChanged can find and
                    // dismiss it.
                    Utils.mSetAlertDialog = new BmbySetAlertDialog(ClientDetailsActivity.this);
                    Utils.mSetAlertDialog.show();
                    Utils.mSetAlertDialog.close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.mSetAlertDialog.dismiss();
                        }
                    });

                    Utils.mSetAlertDialog.save.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The title is read when save is pressed, not when the dialog opens.
                            String alarmTitle = Utils.mSetAlertDialog.setAlertTitle.getText().toString();
                            // The time comes from the static calendar in DateEditText, and the
                            // alarm is given the raw client JSON so AlarmDummyActivity can open
                            // this client without a fetch.
                            Utils.setAlarm(DateEditText.mCalendar, alarmTitle, clientInfo, null, ClientDetailsActivity.this);
                            Utils.mSetAlertDialog.dismiss();
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Holds the view references found in initFields so they are looked up only once.
     */
    public static class ClientHolder {
        public TextView sellStageTextView;
        public TextView updatedDate;
        public TextView fullNameTextView;
        public TextView companyTextView;
        public PagerSlidingTabStrip pagerTabStrip;
        public TitlePageIndicator  titlePageIndicator;
        public RelativeLayout      clientInfoTopContainer;
        public TextView firstAlert;
        public TextView secondAlert;
        public LinearLayout curtainView;
        public RelativeLayout statusViewContainer;
        public CircularImageView profileImageView;
        public LinearLayout setMeeting;
        public LinearLayout setTask;
        public LinearLayout setAlarm;
        public TextView openCurtainControl;
        public TextView closeCurtainControl;
        public ClientHolder() {
        }
    }

}
