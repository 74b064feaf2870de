/*
 * Runs as a foreground service that keeps the home-screen widgets' poem current. onCreate shows a
 * persistent silent notification and starts two main-thread RxJava timers: a one-shot timeout and
 * a repeating network fetch every `duration` minutes. Each fetch stores a parsed Poem in
 * WidgetManager's shared poem state and redraws the widgets. onStartCommand restarts the fetch
 * timer when the configured duration changes, and decides whether PoemLoader should reload right
 * away. The needRefresh flag is written from both the main thread and OkHttp's callback thread,
 * and is volatile.
 */
package com.galnenor.jizhi.provider;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.galnenor.jizhi.R;
import com.galnenor.jizhi.data.Poem;
import com.galnenor.jizhi.data.PoemResponse;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.concurrent.TimeUnit;

public final class UpdateWidgetService extends Service {
   private Disposable refreshDisposable;
   private Disposable timeoutDisposable;
   private OkHttpClient httpClient;
   private final Gson gson;
   /**
    * Interval in minutes, cached from the config so onStartCommand can detect a change; zero or
    * negative disables periodic fetching.
    */
   private long duration;
   private final String channelId = "Keep_JiZhi_Alive";
   /**
    * While true, the next onStartCommand reloads even if the current poem state is valid.
    */
   private volatile boolean needRefresh;

   public UpdateWidgetService() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
      this.httpClient = new OkHttpClient();
      this.gson = new Gson();
      this.duration = WidgetManager.instance.getConfig().getDuration();
      this.needRefresh = true;
   }

   // After 66 seconds, clears the refresh flag and redraws the widgets.
   private final void scheduleWidgetTimeout() {
      // Disposing the previous timer keeps repeated calls from leaving several timeouts pending.
      if (this.timeoutDisposable != null) {
         this.timeoutDisposable.dispose();
      }

      this.timeoutDisposable = Observable.timer(66L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
         @Override
         public final void accept(Long it) {
            UpdateWidgetService.this.needRefresh = false;
            WidgetManager.instance.refreshWidgets(UpdateWidgetService.this.getApplicationContext(), false);
         }
      });
   }

   /**
    * Replaces any running fetch timer with a new one; with duration 30, the first fetch happens 30
    * minutes after the call and then every 30 minutes.
    */
   private final void startPoemUpdates() {
      if (this.refreshDisposable != null) {
         this.refreshDisposable.dispose();
      }

      if (this.duration > 0L) {
         this.refreshDisposable = Observable.interval(this.duration, this.duration, TimeUnit.MINUTES, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public final void accept(Long it) {
               // The token comes from the shared poem state and is sent as a header with every
               // request.
               Request request = new Request.Builder()
                  .header("X-User-Token", WidgetManager.instance.getPoemState().getToken())
                  .url("https://v2.jinrishici.com/sentence")
                  .build();
               // enqueue runs the request asynchronously, so onResponse and onFailure run off the
               // main thread that fired the tick.
               UpdateWidgetService.this.httpClient.newCall(request).enqueue(new Callback() {
                  @Override
                  public void onResponse(Call call, Response response) throws IOException {
                     ResponseBody body = response.body();
                     if (body != null) {
                        // The body can be read only once, so it is read into a string here.
                        String contentString = body.string();
                        if (contentString == null) {
                           return;
                        }

                        // Any parsing failure leaves the response empty.
                        PoemResponse poemResponse;
                        try {
                           poemResponse = UpdateWidgetService.this.gson.fromJson(contentString, PoemResponse.class);
                        } catch (Throwable e) {
                           poemResponse = null;
                        }

                        Poem poem = poemResponse != null ? poemResponse.getData() : null;
                        if (poem != null) {
                           // Setting the flag makes the next onStartCommand reload even if the
                           // poem state is valid.
                           UpdateWidgetService.this.needRefresh = true;
                           WidgetManager.instance.getPoemState().setPoem(poem);
                           // Uses the default value of the second parameter.
                           WidgetManager.instance.refreshWidgets(UpdateWidgetService.this.getApplicationContext());
                        }
                     }

                  }

                  @Override
                  public void onFailure(Call call, IOException e) {
                     // A failed request is only logged; the next interval tick simply tries again.
                     Log.e("jizhi_android", "error when update by net");
                  }
               });
            }
         });
      }

   }

   @Override
   public IBinder onBind(Intent intent) {
      // Returning null means clients cannot bind, so the service runs only through start commands.
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      this.scheduleWidgetTimeout();
      this.startPoemUpdates();
      Notification.Builder builder;
      // API 26 and later require a channel; lights, vibration and sound are turned off so the
      // persistent notification stays silent.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationChannel channel = new NotificationChannel(this.channelId, "后台更新服务", NotificationManager.IMPORTANCE_DEFAULT);
         channel.enableLights(false);
         channel.enableVibration(false);
         channel.setSound(null, null);
         this.getSystemService(NotificationManager.class).createNotificationChannel(channel);
         builder = new Notification.Builder(this, this.channelId);
      } else {
         builder = new Notification.Builder(this).setSound(null);
      }

      Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle("几枝小部件自动更新服务").setContentText("如果不想常驻通知栏，可以长按关闭通知。").build();
      // Posting notification 233 as foreground keeps the service running while the app is in the
      // background.
      this.startForeground(233, notification);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (this.refreshDisposable != null) {
         this.refreshDisposable.dispose();
      }

      if (this.timeoutDisposable != null) {
         this.timeoutDisposable.dispose();
      }

      // Passing true also removes the persistent notification.
      this.stopForeground(true);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      WidgetManager widgetManager = WidgetManager.instance;
      PoemConfig config = widgetManager.getConfig();
      long lastDuration = this.duration;
      long newDuration = config.getDuration();
      boolean shouldRefresh = true;
      // A changed duration forces a reload and restarts the fetch timer with the new interval.
      if (lastDuration != newDuration) {
         this.needRefresh = true;
         this.duration = config.getDuration();
         this.startPoemUpdates();
      }

      // A refresh is skipped only when the flag is clear, the intent has no true "refresh" extra,
      // and the poem state is valid. For example, a repeat start with a valid state after a
      // completed load does nothing.
      if (!this.needRefresh && !(intent != null && intent.getBooleanExtra("refresh", false)) && !widgetManager.getPoemState().inValid()) {
         shouldRefresh = false;
      }

      this.needRefresh = shouldRefresh;
      if (shouldRefresh) {
         widgetManager.prepareUpdate(this);
         PoemLoader.instance.load(widgetManager.getPoemState());
         // The flag is cleared after the load, so the next start without a reason to reload skips
         // it.
         this.needRefresh = false;
      }

      return super.onStartCommand(intent, flags, startId);
   }
}
