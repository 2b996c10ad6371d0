package com.google.example.games.mainlibproj;

public final class R {
    public static final class string {
        /** Advertisement App ID */
      public static final int seltavex_ad_app_id = 2131165312;
        
        /** App ID */
      public static final int seltavex_app_id = 2131165313;
        
    }
    
    public static final class integer {
      public static final int google_play_services_version=2131427332;
      
    }
    
    public static final class drawable {
        /** Drawable Resource ID of Application Icon Use in Notification */
      public static final int notify_icon = 2130837657;
        /** Drawable Resource ID of Notification */
      public static final int pw_notification = 2130837674;
    }
}
