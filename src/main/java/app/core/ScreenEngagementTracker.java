/*
 * Measures how long a screen has been shown and logs it as a user engagement event with the
 * current screen attached. Two time marks are kept: lastRecordTime rejects calls less than 1000 ms
 * apart, and lastEventTime measures the span sent in each "_e" event. Each successful call cancels
 * and reschedules a delayed task.
 */
package app.core;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.Objects;

public final class ScreenEngagementTracker {

   public final ScreenHost host;
   public final DelayedTask delayedTask;
   public long lastRecordTime;
   public long lastEventTime;

    public ScreenEngagementTracker(ScreenHost screenHost) {
      Objects.requireNonNull(screenHost);
      this.host = screenHost;
      this.delayedTask = new EngagementTask(this, (MeasurementService)screenHost.owner);
      // Both marks start on the elapsedRealtime clock, so the now passed to logUserEngagement must
      // use the same clock.
      this.lastRecordTime = SystemClock.elapsedRealtime();
      this.lastEventTime = this.lastRecordTime;
   }

   /**
    * 记录用户参与事件
    *
    * @param now        记录当前时间的毫秒数（用于计算参与时长）
    * @param force      如果为 true，则忽略时间间隔限制强制记录事件；
    *                   如果为 false，并且与上次记录的时间间隔小于 1000ms，则不记录
    * @param skipEvent  如果为 true，则不更新 lastEventTime，也不发送 _e 事件；
    *                   如果为 false，则按 lastEventTime 计算时长并更新它
    * @return 如果成功记录事件返回 true，否则返回 false
    */
   public final boolean logUserEngagement(long now, boolean force, boolean skipEvent) {
      ScreenHost host = this.host;

       // 确保初始化状态正确
       host.assertInitialized();
       host.assertMainThread();

       MeasurementService measurementService = (MeasurementService)host.owner;
       if (measurementService.isMeasurementEnabled()) {
           // 如果启用了数据测量功能，存储参与时间
          EngagementStore store = measurementService.store;
          MeasurementService.requireInitialized(store);
          // The stored time is wall-clock and is written even when the call later returns false.
          long timestamp = System.currentTimeMillis();
          store.lastEngagementTime.setValue(timestamp);
       }

       // 计算从上次记录到当前的时间差
       long timeElapsed = now - this.lastRecordTime;
       LoggerHolder logger = measurementService.holder;

       // 时间间隔检查
       if (!force && timeElapsed < 1000L) {
          MeasurementService.ensureReady(logger);
          // 记录调试日志
          logger.logger.log(timeElapsed, "Screen exposed for less than 1000 ms. Event not sent. time");
          // lastRecordTime is left untouched, so short exposures add up: with the last record at
          // 10000, now 10600 is rejected, and a later now 11200 gives 1200 and is sent.
          return false;
       }

       // 更新 lastEventTime（如果需要）
       if (!skipEvent) {
          // With skipEvent false, the span restarts from the last sent event: last event 4000 and
          // now 9000 give 5000, even if a skipped call was recorded at 7000.
          timeElapsed = now - this.lastEventTime;
          this.lastEventTime = now;
       }

       // 记录最终的时间间隔
      MeasurementService.ensureReady(logger);
      logger.logger.log(timeElapsed, "Recording user engagement, ms");

       // 构造事件参数
       Bundle bundle = new Bundle();
      bundle.putLong("_et", timeElapsed);  // 添加事件持续时间参数

       // 检查是否启用了收集
      boolean collectionDisabled = !measurementService.settings.isCollectionEnabled();

       // 将当前屏幕信息写入事件参数
       EventRouter router = measurementService.router;
      MeasurementService.requireComponent(router);
      BundleHelper.populate(router.getCurrentScreen(collectionDisabled), bundle, true);

       // 如果需要记录用户参与时间
       if (!skipEvent) {
           EventDispatcher dispatcher = measurementService.dispatcher;
          MeasurementService.requireComponent(dispatcher);
          // 记录事件
          dispatcher.logEvent("auto", "_e", bundle);
      }

       // 更新最后记录时间
      this.lastRecordTime = now;

       // 延时触发
       DelayedTask delayedTask = this.delayedTask;
      // Cancelling first keeps only the newest delay, which is read from the ENGAGEMENT_DELAY
      // flag.
      delayedTask.cancel();
      delayedTask.schedule((Long)FlagDefinitions.ENGAGEMENT_DELAY.get(null));

       return true;
   }
}
