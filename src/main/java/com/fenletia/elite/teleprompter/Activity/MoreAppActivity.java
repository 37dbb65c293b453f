/*
 * Shows a screen with three app cards and two buttons: one closes this activity and those below it
 * in the task, and the other reopens MainActivity before doing the same. onCreate binds every
 * view, wires both buttons and sizes the bottom container, then calls showApps to fill the cards.
 * openApp turns a string into a URI and sends it to whichever app handles ACTION_VIEW. The back
 * key is disabled, so the buttons are the only way to leave.
 */
package com.fenletia.elite.teleprompter.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.fenletia.elite.teleprompter.R;
import com.fenletia.elite.teleprompter.Storage.PrefManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MoreAppActivity extends AppCompatActivity {

    private int ITEMS_PER_AD = 700;
    AppCompatTextView txtPopularApps, txtRecommendedApps;

    private List<Object> recyclerViewItems = new ArrayList();
    AppCompatImageView imageViewIcon1,imageViewIcon2,imageViewIcon3, ivAd1, ivAd2, ivAd3;
    AppCompatTextView btnDownload1, btnDownload2, btnDownload3,txtAppName3,txtAppName2,txtAppName1;
    LinearLayout linearLayout, adView;
    CardView cardView1, cardView2, cardView3;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call, or every lookup returns null.
        setContentView(R.layout.activity_more_app);
        txtPopularApps = findViewById(R.id.txtPopularApps);

        linearLayout = findViewById(R.id.linearLayout);
        adView = findViewById(R.id.adView);
        // Children of this container sit at the bottom, centred horizontally.
        adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        imageViewIcon1 = findViewById(R.id.imageViewIcon1);
        imageViewIcon2 = findViewById(R.id.imageViewIcon2);
        imageViewIcon3 = findViewById(R.id.imageViewIcon3);
        ivAd1 = findViewById(R.id.ivAd1);
        ivAd2 = findViewById(R.id.ivAd2);
        ivAd3 = findViewById(R.id.ivAd3);
        txtAppName1 = findViewById(R.id.txtAppName1);
        // A marquee only scrolls when the text is single-line and the view is selected, so all
        // three settings are applied to each name.
        txtAppName1.setSingleLine(true);
        txtAppName1.setSelected(true);
        txtAppName1.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        txtAppName2 = findViewById(R.id.txtAppName2);
        txtAppName2.setSingleLine(true);
        txtAppName2.setSelected(true);
        txtAppName2.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        txtAppName3 = findViewById(R.id.txtAppName3);
        txtAppName3.setSingleLine(true);
        txtAppName3.setSelected(true);
        txtAppName3.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        btnDownload1 = findViewById(R.id.btnDownload1);
        btnDownload2 = findViewById(R.id.btnDownload2);
        btnDownload3 = findViewById(R.id.btnDownload3);

        cardView1 = findViewById(R.id.cardView1);
        cardView2 = findViewById(R.id.cardView2);
        cardView3 = findViewById(R.id.cardView3);

        prefManager = new PrefManager(this);

        AppCompatButton btnYes = findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so the app leaves the screen entirely.
                finishAffinity();
            }
        });

        AppCompatButton btnNo = findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // MainActivity starts before finishAffinity runs and sits above this activity, so
                // it survives while the older stack is closed.
                Intent i = new Intent(MoreAppActivity.this, MainActivity.class);
                startActivity(i);
                finishAffinity();
            }
        });


        // The minimum height is one eleventh of the screen height, e.g. a 2200 px tall display
        // gives 200 px.
        adView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 11);


        prefManager.getIsPurchase();

        showApps();
    }

    private void hideView() {
        txtRecommendedApps.setVisibility(View.GONE);
        txtPopularApps.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);
    }

    private void openApp(String appName) {

        try {
            // The string is parsed as a URI, and the system picks a handler for it; if none
            // exists, the exception is caught and printed instead of crashing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showApps() {
        //screen
        txtAppName1.setText("Screenshot Capture");

        cardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        } );
        try {
            // The placeholder and error images are the same drawable, so the same icon appears
            // whether or not loading succeeds.
            Picasso.get().load(R.drawable.screencap_icon)
                    .placeholder(R.drawable.screencap_icon).error(R.drawable.screencap_icon)
                    .into(imageViewIcon1);
        } catch (Exception e) {
        }
        txtAppName2.setText("Screenshot Capture");

        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        } );
        // This replaces the earlier text on the second card, and the listener below replaces the
        // earlier one, because a view keeps only one click listener.
        txtAppName2.setText("test");

        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp("test");
            }
        } );
    }
    /**
     * The body is empty and super is not called, so the back key has no effect.
     */
    @Override
    public void onBackPressed() {

    }
}
