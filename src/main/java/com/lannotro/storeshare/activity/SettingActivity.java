/*
 * Settings screen that shows storage usage and the app version, and offers cache clearing, an
 * update check and links to account and device settings. Each onStart queues a load through the
 * base activity's executeTask and opens a spinner dialog. The overridden doTaskInBackground asks
 * the shared client for space usage. onTaskPostExecute closes the dialog and fills a progress bar
 * and text views from the JSON. Accounts with a quota are formatted by formatFileSize; accounts
 * whose available space is "None" are shown as unlimited and formatted by formatFileSize2.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.db.DatabaseHelper;
import com.lannotro.storeshare.service.DownloadFileService;
import com.lannotro.storeshare.service.UploadFileService;
import com.lannotro.storeshare.upgrade.UpdateCheckTask;
import com.lannotro.storeshare.util.SdCardUtil;
import com.lannotro.storeshare.util.StoreShareUtil;
import com.landatro.android.task.AsyncTaskResponse;
import com.landatro.android.util.TextViewUtil;
import com.landatro.android.util.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class SettingActivity extends BaseActivity {

    /**
     * Holds the latest update check so a later click can tell whether it is still pending or
     * running.
     */
    private UpdateCheckTask mUpgradeCheckTask = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        // The bar and the client are kept in fields because onTaskPostExecute and
        // doTaskInBackground use them later.
        progressBar = (ProgressBar) findViewById(R.id.pro_free_size);
        StoreShareApplication app = (StoreShareApplication) this.getApplication();
        this.client = app.getClient();

        TextViewUtil.setText(this, R.id.setting_currentVersion, this.getResources().getString(R.string.current_version) + getVersionName());
    }

    /**
     * Reads versionName from this package's PackageInfo, with no extra flags; if the package
     * lookup throws NameNotFoundException the trace is printed and null is returned.
     */
    public String getVersionName() {
        String versionName = null;
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Builds a fresh spinner dialog and keeps it in processDialog so onTaskPostExecute can dismiss
     * it when the load finishes.
     */
    public void initDialog(){
        processDialog = new ProgressDialog(SettingActivity.this);
        processDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        processDialog.setIcon(android.R.drawable.ic_menu_info_details);
        processDialog.setMessage(getString(R.string.SettingActivity_1));
        processDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, not just onCreate, so the usage figures are reloaded whenever the
        // screen becomes visible again; the timeout comes from an integer resource.
        executeTask(getResources().getInteger(R.integer.time_out), true, "load");

        initDialog();
    }


    /**
     * Clears the file load records in the database and the store. It then stops both transfer
     * services and starts them again, so they start after the clearing; the helper is closed right
     * after its single use.
     */
    public void onCleanCacheClicked(final View view) {
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        dbHelper.deleteAllFileLoadData();
        dbHelper.close();
        StoreShareUtil.clearStore(this);
        Intent stopdownload = new Intent(this, DownloadFileService.class);
        stopService(stopdownload);
        Intent stopupload = new Intent(this, UploadFileService.class);
        stopService(stopupload);

        Intent startdownload = new Intent(this, DownloadFileService.class);
        startService(startdownload);
        Intent startupload = new Intent(this, UploadFileService.class);
        startService(startupload);

        ToastUtil.show(this, getString(R.string.SettingActivity_2));
    }

    /**
     * In the guard, && binds tighter than ||, so the test reads null OR (not pending AND not
     * running); in practice a new check starts only when none exists or the last one has finished.
     */
    public void onVersionClicked(final View view) {
        // only start a new check when none is pending or running
        if (mUpgradeCheckTask == null || mUpgradeCheckTask.getStatus() != AsyncTask.Status.PENDING
                && mUpgradeCheckTask.getStatus() != AsyncTask.Status.RUNNING) {
            // A finished AsyncTask cannot be executed twice, so a new instance is built.
            // THREAD_POOL_EXECUTOR lets it run alongside other tasks instead of waiting behind
            // them on the serial executor.
            mUpgradeCheckTask = new UpdateCheckTask(this, true);
            mUpgradeCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Any exception from the client leaves the response null, which onTaskPostExecute treats as a
     * failure.
     */
    @Override
    protected AsyncTaskResponse doTaskInBackground(String... params) {
        AsyncTaskResponse resp = null;

        try {

            JSONObject jo = client.getSpaceUsage();

            resp = new AsyncTaskResponse();
            // Stored under the key "jsonObject", the same key onTaskPostExecute reads back.
            resp.put("jsonObject", jo);// here will put the time-consuming data

        } catch (Exception e) {

            new AsyncTaskResponse().setName("exception");
            e.printStackTrace();
            resp = null;
        }

        return resp;
    }

    @Override
    protected void onTaskPostExecute(final AsyncTaskResponse resp) {
        super.onTaskPostExecute(resp);

        // Dismissed before the branch so the spinner closes on both the error and the success
        // path.
        processDialog.dismiss();

        if(resp == null || "exception".equals(resp.getName())){
            ToastUtil.show(this, this.getResources().getString(R.string.exception));
        }else {

            try {

                JSONObject jo = (JSONObject) resp.get("jsonObject");
                Double space_available_d = 0.0;
                Double space_used_total_d = 0.0;

                String space_available = jo.getString("space_available");

                String space_used_total = jo.getString("quota");
                float space_used_files = Float.parseFloat(jo.getString("space_used"));
                float space_used_trash = Float.parseFloat(jo.getString("space_used_trash"));

                // The literal "None" in space_available marks an account with no quota; only then
                // are available space and quota left unparsed.
                if (!("None".equals(space_available))) {

                    space_available_d = Double.parseDouble(space_available);
                    space_used_total_d = Double.parseDouble(space_used_total);

                    // All three bar values are in MiB. Max is the quota, progress is files without
                    // trash, and secondary is files with trash, so trash shows as the band between
                    // them. Example: quota 2147483648, used 524288000, trash 104857600 gives max
                    // 2048, progress 400, secondary 500.
                    progressBar.setMax((int) (space_used_total_d.longValue() / 1024 / 1024));
                    progressBar.setProgress((int) ((space_used_files - space_used_trash) / 1024 / 1024));
                    progressBar.setSecondaryProgress((int) (space_used_files / 1024 / 1024));
                    TextViewUtil.setText(this, R.id.txt_setting_free, Formatter.formatFileSize(this, space_available_d.longValue()));
                    // Passing false keeps two decimals for values under 100, e.g. 5 GB shows as
                    // 5.00.
                    String space_used_total_str = formatFileSize(this, space_used_total_d.longValue(), false);
                    TextViewUtil.setText(this, R.id.txt_setting_tips, space_used_total_str + " Store & Share");
                    TextViewUtil.setText(this, R.id.txt_setting_files, Formatter.formatFileSize(this, (long)(space_used_files - space_used_trash)) + " ");
                    TextViewUtil.setText(this, R.id.txt_setting_trash, Formatter.formatFileSize(this, (long) space_used_trash) + " ");

                } else {
                    // No bar values are set here, so the bar keeps whatever values it already
                    // held.
                    String used_all_size = formatFileSize2(this, (long)(space_used_files - space_used_trash));
                    TextViewUtil.setText(this, R.id.txt_setting_files, used_all_size + " ");
                    String trash_size = formatFileSize2(this, (long) space_used_trash);
                    TextViewUtil.setText(this, R.id.txt_setting_trash, trash_size + " ");
                    TextViewUtil.setText(this, R.id.txt_setting_tips, "Unlimited Store & Share");
                    TextViewUtil.setText(this, R.id.txt_setting_free, " Unlimited ");
                }

            } catch (JSONException je) {
                je.printStackTrace();

            }
        }
    }

    @Override
    protected void onTaskTimeout() {
        super.onTaskTimeout();
        // A timeout only shows a network error toast.
        ToastUtil.show(this, getString(R.string.network_error_tip));
    }


    /**
     * Returns a {@code String} of file size with a unit suffix.
     *
     * @param context the context to extract string resources from
     * @param sizeBytes file size, in bytes
     * @param abbrevWhenMizer whether to use fewer decimal places for values between 1 and 100
     * @return a human-readable file size
     */
    private static String formatFileSize(final Context context, final long sizeBytes,
                                         final boolean abbrevWhenMizer) {
        String value = "";
        String suffix;

        if (context == null) {
            return "";
        }

        suffix = context.getString(R.string.byteShort);
        float fileSize = sizeBytes;
        // Each step moves up one unit once the value passes 900 and divides by 1024, so values
        // above 900 in a unit show as a fraction of the next. Example: 950 bytes becomes 0.9277
        // KB.
        if (fileSize > 900){
            suffix = context.getString(R.string.kilobyteShort);
            fileSize /= 1024;
        }
        if (fileSize > 900){
            suffix = context.getString(R.string.megabyteShort);
            fileSize /= 1024;
        }
        if (fileSize > 900){
            suffix = context.getString(R.string.gigabyteShort);
            fileSize /= 1024;
        }
        if (fileSize > 900){
            suffix = context.getString(R.string.terabyteShort);
            fileSize /= 1024;
        }
        if (fileSize > 900){
            suffix = context.getString(R.string.petabyteShort);
            fileSize /= 1024;
        }

        // Precision depends on the scaled magnitude: under 1 always two decimals (0.9277 shows as
        // 0.93); under 10 and under 100 the flag chooses fewer decimals; 100 and above none.
        if (fileSize < 1) {
            value = String.format("%.2f", fileSize);
        } else if (fileSize < 10) {
            if (abbrevWhenMizer) {
                value = String.format("%.1f", fileSize);
            } else {
                value = String.format("%.2f", fileSize);
            }
        } else if (fileSize < 100) {
            if (abbrevWhenMizer) {
                value = String.format("%.0f", fileSize);
            } else {
                value = String.format("%.2f", fileSize);
            }
        } else {
            value = String.format("%.0f", fileSize);
        }

        System.out.println("fileSizeSuffix:" + context.getString(R.string.fileSizeSuffix));
        System.out.println("suffix:" + suffix);

        // The fileSizeSuffix resource is a format string that takes the number and the unit as its
        // two arguments.
        return context.getResources().getString(R.string.fileSizeSuffix, value, suffix);
    }

    // Whole numbers up to megabytes, two decimals from gigabytes on.
    private static String formatFileSize2(final Context context, final long sizeBytes) {
        String value = "";
        String suffix;

        if (context == null) {
            return "";
        }

        suffix = context.getString(R.string.byteShort);
        float fileSize = sizeBytes;
        if (fileSize > 900){
            suffix = context.getString(R.string.kilobyteShort);
            fileSize /= 1024;
        }
        if (fileSize > 900){
            suffix = context.getString(R.string.megabyteShort);
            fileSize /= 1024;
        }
        if (fileSize > 900){
            suffix = context.getString(R.string.gigabyteShort);
            fileSize /= 1024;
        }
        if (fileSize > 900){
            suffix = context.getString(R.string.terabyteShort);
            fileSize /= 1024;
        }
        if (fileSize > 900){
            suffix = context.getString(R.string.petabyteShort);
            fileSize /= 1024;
        }

        // The unit is found by comparing the chosen suffix with the resource strings. Example:
        // 1610612736 bytes scales to 1536 MB, passes 900 once more to 1.5 GB, and prints 1.50.
        if (suffix.equals(context.getString(R.string.byteShort)) ||
                suffix.equals(context.getString(R.string.kilobyteShort)) ||
                suffix.equals(context.getString(R.string.megabyteShort))){
            // Math.round on a float returns an int and rounds halves up, so 512.5 KB shows as 513.
            value = Integer.toString(Math.round(fileSize));
        } else {

            value = String.format("%.2f", fileSize);
        }

        System.out.println("fileSizeSuffix:" + context.getString(R.string.fileSizeSuffix));
        System.out.println("suffix:" + suffix);

        return context.getResources().getString(R.string.fileSizeSuffix, value, suffix);
    }

    /**
     * Converts bytes to a whole number of MB, GB or TB using DecimalFormat "#". GB is used only
     * when the value is strictly over 1 GiB, so exactly 1073741824 bytes gives gb equal to 1 and
     * prints 1024MB.
     */
    public  String getUnitByte(double c){
        DecimalFormat df = new DecimalFormat("#");
        double zong=c;
        double kb;
        double mb;
        double gb;
        double tb;
        String out="0";
        kb=zong/1024;
        mb=kb/1024;
        gb=mb/1024;
        if(gb >1){

            tb=gb/1024;
            if(tb>1){
                out= df.format(tb)+"TB";
            }
            else{
                out= df.format(gb)+"GB";
            }
        }
        else{
            out= df.format(mb)+"MB";
        }
        return out;
    }

    public void onAccount(View view)
    {
        startActivity(new Intent(this, SettingAccountActivity.class));
    }

    public void onDeviceSetting(View view)
    {
        // Device settings open only when an SD card is reported present; otherwise a short toast
        // is shown centred on screen.
        if (SdCardUtil.SDIsExist())
        {
            startActivity(new Intent(this, SettingDeviceActivity.class));
        }
        else
        {
            String noDevice = "SDCard does not exist";
            Toast toast = Toast.makeText(this, noDevice, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void onBack(final View view) {
        // Closes this screen and returns to the previous activity in the back stack.
        this.finish();
    }

    /**
     * Deletes depth first, removing the children before their directory, because File.delete does
     * not remove a directory that still has entries.
     */
    private static void deleteThemAll(File file){
        long size = 0;
        if(file.isDirectory()){
            File[] files = file.listFiles();
            if(files.length==0){
                file.delete();
                System.out.println("delete Directory "+file.getName());
            }else{
                for(File tempFile : files){
                    deleteThemAll(tempFile);
                }
                file.delete();
                System.out.println("delete Directory "+file.getName());
            }
        }else{
            size+=file.length();
            file.delete();
            System.out.println("---delete File "+file.getName());
        }
    }

     /**
      * Created again by initDialog on every onStart.
      */
     ProgressDialog processDialog;

    ProgressBar progressBar;

    /**
     * Taken from the application in onCreate and used by the background usage load.
     */
    StoreShareClient client;
}
