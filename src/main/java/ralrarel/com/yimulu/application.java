/*
 * Application subclass whose startup adds nothing beyond calling the superclass.
 */
package ralrarel.com.yimulu;

import android.app.Application;

public class application extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
