/*
 * Shows a swipeable tutorial of four full-screen images with a row of four dot indicators, and a
 * skip button that leaves the screen. onCreate inflates the layout, points the skip button at this
 * activity's onClick, reads the "firstTime" intent extra, sets fonts and then builds the pager.
 * Every view is looked up by id, so these steps must follow setContentView. The page-change
 * listener recolours dots by index, so the page list and the dot list must keep the same length
 * and order. Skip either just closes the screen or opens home first, depending on whether the
 * extra was sent.
 */
package com.ralratix.gaaf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Vector;

public class TutorialActivity extends MainActivity implements View.OnClickListener {

    private ViewPager vp;
    /**
     * Starts as "N", but onCreate overwrites it with the intent extra, which is null when the
     * caller sent none; onClick checks for that null.
     */
    String firstTime = "N";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);
        Button skip = (Button) findViewById(R.id.skipBtn);
        skip.setOnClickListener(this);

        firstTime = getIntent().getStringExtra("firstTime");
        setFontType();
        setViewPager();

    }


    private void setFontType() {

        // The first two fonts are fetched and their results dropped; only the "Lato-Bla.ttf"
        // typeface is applied, to the skip button and the bottom text.
        FontTypeFormat.getFont("Lato-Bol.ttf");
        FontTypeFormat.getFont("Lato-Regular.ttf");
        Typeface mThickFamily = FontTypeFormat.getFont("Lato-Bla.ttf");

        Button skipBtn = (Button) findViewById(R.id.skipBtn);
        skipBtn.setTypeface(mThickFamily);

        TextView bottomText = (TextView) findViewById(R.id.bottomTextTut);
        bottomText.setTypeface(mThickFamily);
    }

    private void setViewPager() {

        /**
         * Setting the ViewPager for tutorial screen
         */

        vp = (ViewPager) findViewById(R.id.viewpagerTut);

        // Each page is a bare ImageView whose background is its tutorial image, so the image
        // stretches to fill the page.
        ImageView tut_img1 = new ImageView(this);
        ImageView tut_img2 = new ImageView(this);
        ImageView tut_img3 = new ImageView(this);
        ImageView tut_img4 = new ImageView(this);

        tut_img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.tut1));
        tut_img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.tut2));
        tut_img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.tut3));
        tut_img4.setBackgroundDrawable(getResources().getDrawable(R.drawable.tut4));

        // The order of adds is the swipe order, and page i lines up with dot i in pagerListener,
        // so a new page also needs a matching dot.
        Vector<View> pageViews = new Vector<View>();

        pageViews.add(tut_img1);
        pageViews.add(tut_img2);
        pageViews.add(tut_img3);
        pageViews.add(tut_img4);

        CustomPagerAdapter cpadapter = new CustomPagerAdapter(this, pageViews);
        vp.setAdapter(cpadapter);

        pagerListener(vp);

    }

    private void pagerListener(ViewPager vp) {


        // Filled in dot order, so a list index equals the page index that onPageSelected receives.
        final ArrayList<ImageView> imageArrayList = new ArrayList<ImageView>();
        //contains imageviews referencing the dot images to be used for onpagechange listener

        ImageView dot1 = (ImageView) findViewById(R.id.dot1);
        imageArrayList.add(dot1);
        ImageView dot2 = (ImageView) findViewById(R.id.dot2);
        imageArrayList.add(dot2);
        ImageView dot3 = (ImageView) findViewById(R.id.dot3);
        imageArrayList.add(dot3);
        ImageView dot4 = (ImageView) findViewById(R.id.dot4);
        imageArrayList.add(dot4);


        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int currentPos) {

                // Only the selected dot and its two neighbours are redrawn. Selecting page 2 makes
                // dot 2 white and dots 1 and 3 yellow, leaving dot 0 as it was. This covers moves
                // of one page at a time, and the bounds checks skip a neighbour that would fall
                // off either end, as on page 0 or page 3.
                int len = imageArrayList.size();
                ImageView im = imageArrayList.get(currentPos);
                im.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitedot));

                int prev = currentPos - 1;
                int next = currentPos + 1;

                if (prev >= 0) {
                    ImageView imPrev = imageArrayList.get(prev);
                    imPrev.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellowdot));
                }

                if (next < len) {
                    ImageView imNext = imageArrayList.get(next);
                    imNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellowdot));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {

        int vid = v.getId();
        switch (vid) {
            case R.id.skipBtn:
                // Null means no "firstTime" extra was sent, so the screen just closes back to its
                // caller. Any value, even "N", launches home before finishing.
                if (firstTime == null) {
                    finish();
                } else {
                    Intent mainIntent = new Intent(TutorialActivity.this,
                            home.class);
                    startActivity(mainIntent);
                    finish();
                }
                break;
            default:
                break;
        }

    }
}
