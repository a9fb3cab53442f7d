/*
 * Redraws a View once a second: each handled message invalidates the view and queues the next
 * message one second later, and the chain stops once no view is set.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class HandlerMessage extends Handler {

    private View m_View = null;

    public void setView(View v) {
        this.m_View = v;
    }

    @Override
    public void handleMessage(Message msg) {
        // View を更新
        if( m_View != null ) {
            m_View.invalidate();

            // 1秒後にメッセージを送るようにする
            this.sleep(1000);
        }
    }

    public void sleep(long delayMills) {
        // Dropping pending code-0 messages first keeps only one tick queued.
        removeMessages(0);
        sendMessageDelayed(obtainMessage(0), delayMills);
    }
}
