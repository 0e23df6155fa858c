/*
 * Reads a name and a birth date, keeps them in the default shared preferences, and on each button
 * press turns the character codes of both strings plus today's date into five percentages. A
 * Handler-driven runnable then animates the five bars with random 8-bit labels for about four
 * seconds before showing the computed values. The launch count is kept in the same preferences and
 * shows a rating dialog on the third and sixth start. The back key opens an exit dialog that can
 * quit or open the store page.
 */
package com.welnelor.dailyluckcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.Random;

public class MainActivity extends Activity {

    EditText name,birth;
    ImageView submit;
    Handler handler;
    Runnable runnable;
    TextView luckText,successText,beautyText,loveText,healthText,luckPercent,successPercent,beautyPercent,lovePercent,healthPercent;
    CustomProgressBar luckBar,successBar,beautyBar,loveBar,healthBar;
    /**
     * Total animation length in milliseconds; divided by the step count it gives 4000 / 100 = 40
     * ms between frames.
     */
    static final int TIME_TO_CALCULATE = 4000;
    /**
     * Kept as a double so i / STEPS_TO_CALCULATE is not integer division, e.g. step 50 gives 0.5 *
     * 100 = 50 percent on the luck bar.
     */
    static final double STEPS_TO_CALCULATE = 100;
    SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;
    int nbrOfStarts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics(), new Answers());
        setContentView(R.layout.activity_main);

        name = findViewById(R.id.name);
        birth = findViewById(R.id.birth);
        submit = findViewById(R.id.submit);

        luckText = findViewById(R.id.luckText);
        successText = findViewById(R.id.successText);
        beautyText = findViewById(R.id.beautyText);
        loveText = findViewById(R.id.loveText);
        healthText = findViewById(R.id.healthText);
        luckPercent = findViewById(R.id.luckPercent);
        successPercent = findViewById(R.id.successPercent);
        beautyPercent = findViewById(R.id.beautyPercent);
        lovePercent = findViewById(R.id.lovePercent);
        healthPercent = findViewById(R.id.healthPercent);
        luckBar = findViewById(R.id.luckBar);
        successBar = findViewById(R.id.successBar);
        beautyBar = findViewById(R.id.beautyBar);
        loveBar = findViewById(R.id.loveBar);
        healthBar = findViewById(R.id.healthBar);

        // Starting bar positions shown before any calculation has run.
        luckBar.setProgress(60);
        successBar.setProgress(50);
        beautyBar.setProgress(50);
        loveBar.setProgress(50);
        healthBar.setProgress(50);

        //load name and birth from settings if they exist
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The one editor is reused here and in the click handler; commit() writes synchronously
        // before returning.
        prefEditor = prefs.edit();
        // Saved values from an earlier press win; the defaults are only used until the first press
        // stores real input.
        name.setText(prefs.getString("name", "Tyler Durden"));
        birth.setText(prefs.getString("birth", getResources().getString(R.string.defaultDate)));

        //rate app dialog box
        nbrOfStarts = prefs.getInt("nbrOfStarts", 0);
        // onCreate runs again whenever the activity is recreated, and every run counts as a start.
        nbrOfStarts++;
        prefEditor.putInt("nbrOfStarts", nbrOfStarts);
        prefEditor.commit();
        // Only exactly the third and sixth counted start show the dialog, so it never appears
        // after the sixth.
        if (nbrOfStarts == 3 || nbrOfStarts == 6) rateAppDialog();


        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                calculateButton();

                //hide keyboard when user clicks the button
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(birth.getWindowToken(), 0);

                // Drops any frames still queued from an earlier press so two animations never
                // write to the same bars; handler is null before the first press.
                if(handler != null) handler.removeCallbacks(runnable);

                //put values in strings
                String nameString = name.getText().toString();
                // Both strings are stored under "name" and "birth" so the next onCreate refills
                // the fields.
                String birthString = birth.getText().toString();

                //save values for later use
                prefEditor.putString("name",nameString); prefEditor.putString("birth",birthString); prefEditor.commit();

                //get system date
                Calendar calendar = Calendar.getInstance();
                System.out.println(calendar.get(Calendar.YEAR));
                Log.v("date","date "+calendar.get(Calendar.DATE)+" "+calendar.get(Calendar.MONTH)+" "+calendar.get(Calendar.YEAR));

                // Sums the UTF-16 char codes, e.g. "Ab" gives 65 + 98 = 163; an empty field sums
                // to 0.
                long numberName =0; int i;
                //count name numeric values
                for(i=0; i<nameString.length();i++) {
                    numberName += nameString.charAt(i);
                }
                long numberBirth =0;
                //count birth numeric values
                for(i=0; i<birthString.length();i++) {
                    numberBirth += birthString.charAt(i);
                }
                // Calendar.MONTH is zero-based, so day 10 of month index 2 adds 90 + 6 = 96 to the
                // year.
                long day = calendar.get(Calendar.DATE)*9 + calendar.get(Calendar.MONTH)*3 + calendar.get(Calendar.YEAR);
                Log.v("day","day valuee "+day);
                //calculate difference
                long difference = numberName-numberBirth;
                // Equal sums, such as identical strings, would leave only the date, so a fixed
                // offset is used instead.
                if(difference==0) difference = 4594;
                // abs keeps the value non-negative, so every % below lands in 0..99 or lower.
                difference=(int)Math.abs(difference+day);

                //calculate percentages
                int percentLuck = (int)(difference%100);
                //leading digit of the difference
                long pow = difference;
                while(pow>=10) pow/=10;
                // pow now holds the leading digit; 1 is raised to 2 so the powers below do not
                // collapse to their base.
                if(pow==1) pow++;
                // Example with difference 2345: pow is 2, luck 45, success 5^2 = 25, love 1^3 = 1,
                // beauty (5^2 + 2345) % 100 = 70, health 2^5 = 32. Bases and exponents are at most
                // 9 (love's exponent at most 10 with base at most 7), so every power fits in an
                // int.
                int percentSuccess = (int)Math.pow(difference % 10,pow)%100;
                int percentLove = (int)Math.pow(difference % 8,1+pow)%100;
                int percentBeauty = (int)((int)Math.pow(difference % 9,pow)+difference) % 100;
                int percentHealth = (int)Math.pow(pow,difference % 10)%100;

                // A new handler and runnable are made on each press; the runnable reads the
                // percentages computed above as captured locals.
                handler = new Handler();
                runnable = new Runnable() {
                    // Per-runnable step counter, so each press restarts the animation from 0.
                    int i=0;
                    @Override
                    public void run() {

                        i+=1;
                        //generate random number of 1 byte, to make fun on the app
                        Random rand = new Random();
                        // Random value in 0..255, shown as one byte.
                        int  n = rand.nextInt(256) + 0;
                        String binaryString = Integer.toBinaryString(n);
                        // Pads to exactly 8 digits so the substring calls up to index 8 below
                        // cannot throw, e.g. 5 becomes "101" and then "00000101".
                        if(binaryString.length()<8){
                            int tmp = binaryString.length();
                            for(int i=0; i<8-tmp;i++) binaryString= "0"+binaryString;
                        }

                        //progress by 100/STEPS_TO_CALCULATE % per step
                        luckBar.setProgress((int)(i/STEPS_TO_CALCULATE*100));

                        luckPercent.setText(" "+ binaryString);
                        // The other labels show the same byte with its 2- and 4-bit slices
                        // rearranged.
                        successPercent.setText(" "+binaryString.substring(4,8)+binaryString.substring(0,4));
                        beautyPercent.setText(" "+ binaryString.substring(2,6)+binaryString.substring(0,2)+binaryString.substring(6,8));
                        lovePercent.setText(" "+ binaryString.substring(6,8)+binaryString.substring(2,6)+binaryString.substring(0,2));
                        healthPercent.setText(" "+ binaryString.substring(0,2)+binaryString.substring(6,8)+binaryString.substring(2,6));


                        // From step 1 to step 100 success climbs from 21 to 100 and health falls
                        // from 50 to 0, while beauty wraps around modulo 100.
                        successBar.setProgress((int)Math.round(i*0.8)+20);
                        loveBar.setProgress(90 - (i));
                        beautyBar.setProgress((i*3+29)%100);
                        healthBar.setProgress(50 - (int)Math.round(0.5*(i)));

                        // Re-posts every 40 ms while i is at most 100; at i = 101 the animated
                        // values are overwritten by the final percentages and no more frames are
                        // queued.
                        if(i<=STEPS_TO_CALCULATE) handler.postDelayed(this, (int)(TIME_TO_CALCULATE/STEPS_TO_CALCULATE));
                        else {

                            luckBar.setProgress(percentLuck);
                            successBar.setProgress(percentSuccess);
                            loveBar.setProgress(percentLove);
                            beautyBar.setProgress(percentBeauty);
                            healthBar.setProgress(percentHealth);

                            luckPercent.setText(" "+percentLuck+"%");
                            successPercent.setText(" "+percentSuccess+"%");
                            beautyPercent.setText(" "+percentBeauty+"%");
                            lovePercent.setText(" "+percentLove+"%");
                            healthPercent.setText(" "+percentHealth+"%");
                        }
                    }
                };
                // A zero delay queues the first frame on the main thread right after this click
                // returns.
                handler.postDelayed(runnable, 0);
            }
        });
    }

    //log to Answers when button is pressed
    public void calculateButton(){
        // Sends a named custom event to Answers each time the button is pressed.
        Answers.getInstance().logCustom(new CustomEvent("Calculate Button Pressed"));
    }

    //log to Answers when user rates the app
    public void rate(){
        Answers.getInstance().logCustom(new CustomEvent("Rate App"));
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // The market URI opens this package's store page; the catch below keeps a device with no
        // store app from crashing.
        intent.setData(Uri.parse("market://details?id="+ getApplicationContext().getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store app on this device to open the page
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the activity only closes through the dialog.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            exitAppDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    //when user starts the app 3 and 6 times he will get the rate dialog
    public void rateAppDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.rateTitle);
        alertDialogBuilder.setMessage(R.string.rateMessage);
        // Not cancelable, so the user has to pick one of the two buttons.
        alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.rateNow, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                rate();
            }
        }).setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //exit dialog
    public void exitAppDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.exit);
        alertDialogBuilder.setMessage(R.string.exit_descr);
        alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // finish() closes the activity and System.exit then ends the whole process.
                MainActivity.this.finish();
                System.exit(0);
            }
        }).setNeutralButton(R.string.rate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Opens the same store page as rate() but without logging the rate event.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id="+ getApplicationContext().getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no store app on this device to open the page
                }
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
