/*
 * Holds a ScreenConfigDao and a DeviceIdentity, and fails fast with a null check on each at
 * construction.
 */
package app.runtime;

import app.mellatia.native_player.data.local.ScreenConfigDao;
import kotlin.jvm.internal.Intrinsics;

/**
 * Repository for the screen configuration, backed by ScreenConfigDao.
 */
public final class ScreenConfigRepository {
   public final ScreenConfigDao screenConfigDao;
   public final DeviceIdentity deviceIdentity;

   /**
    * Both references are final, fixed for the life of the instance.
    */
   public ScreenConfigRepository(ScreenConfigDao screenConfigDao, DeviceIdentity deviceIdentity) {
      Intrinsics.checkNotNullParameter(screenConfigDao, "screenConfigDao");
      Intrinsics.checkNotNullParameter(deviceIdentity, "deviceIdentity");
      this.screenConfigDao = screenConfigDao;
      this.deviceIdentity = deviceIdentity;
   }
}
