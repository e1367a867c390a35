/*
 * Menu of six speed buttons that reports the chosen speed constant to a callback. A click maps the
 * button to its DataDefine speed and forwards it when a callback is set. Showing the view focuses
 * the 1.0 button. When that button loses focus and the 0.9 button is not focused at that moment,
 * the loss is reported through foucusOff. The 1.0 button is the only one with a focus listener, so
 * focus leaving any other button goes unreported.
 */
package net.zennoria.tv.playerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.zennoria.tv.Data.DataDefine;
import net.zennoria.tv.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlayerSpeedView extends LinearLayout implements View.OnClickListener
, View.OnFocusChangeListener
{
    @ViewInject(R.id.btn_speed_1_0)
    Button  m_speed_1_0;

    @ViewInject(R.id.btn_speed_0_9)
    Button  m_speed_0_9;

    @ViewInject(R.id.btn_speed_0_8)
    Button  m_speed_0_8;

    @ViewInject(R.id.btn_speed_0_7)
    Button  m_speed_0_7;

    @ViewInject(R.id.btn_speed_0_6)
    Button  m_speed_0_6;

    @ViewInject(R.id.btn_speed_0_5)
    Button  m_speed_0_5;

    /**
     * Holds the buttons in the order 0.5, 0.6, 0.7, 0.8, 0.9, 1.0.
     */
    List    m_options;

    PlayerSpeedOptionCallback   m_callback;

    public PlayerSpeedView(Context context) {
        super(context);
        init();
    }

    public PlayerSpeedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerSpeedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PlayerSpeedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_video_speed_options, this);
        x.view().inject(this);
        m_speed_0_5.setOnClickListener(this);
        m_speed_0_6.setOnClickListener(this);
        m_speed_0_7.setOnClickListener(this);
        m_speed_0_8.setOnClickListener(this);
        m_speed_0_9.setOnClickListener(this);
        m_speed_1_0.setOnClickListener(this);

        // Only the 1.0 button reports focus changes; see onFocusChange.
        m_speed_1_0.setOnFocusChangeListener(this);

        m_options = new ArrayList();
        m_options.add(m_speed_0_5);
        m_options.add(m_speed_0_6);
        m_options.add(m_speed_0_7);
        m_options.add(m_speed_0_8);
        m_options.add(m_speed_0_9);
        m_options.add(m_speed_1_0);
    }

    public void setCallback( PlayerSpeedOptionCallback cb ) {
        m_callback = cb;
    }

    @Override
    public void onClick(View v) {
        // Stays 0 only for a view that is not one of the six buttons, and that case returns before
        // the callback.
        Integer speed = 0;
        if(v == m_speed_1_0){
            speed = DataDefine.cnPlayerSpeed_1_0;
        }else if(v == m_speed_0_9){
            speed = DataDefine.cnPlayerSpeed_0_9;
        }else if(v == m_speed_0_8){
            speed = DataDefine.cnPlayerSpeed_0_8;
        }else if(v == m_speed_0_7){
            speed = DataDefine.cnPlayerSpeed_0_7;
        }else if(v == m_speed_0_6){
            speed = DataDefine.cnPlayerSpeed_0_6;
        }else if(v == m_speed_0_5){
            speed = DataDefine.cnPlayerSpeed_0_5;
        }else{
            return;
        }

        // A non-positive constant or an unset callback drops the click silently.
        if( speed <= 0 || null == m_callback )
            return;

        m_callback.selectOptionSpeed( speed );
    }

    /**
     * Hiding uses INVISIBLE, so the view keeps its layout space. Showing focuses 1.0, the one
     * button whose focus loss is reported.
     */
    void show( boolean b ) {
        if( b ) {
            setVisibility( VISIBLE );
            m_speed_1_0.requestFocus();
        }
        else
            setVisibility( INVISIBLE );
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if( !(v == m_speed_1_0) ) {
            return;
        }

        // Gaining focus, or losing it while the 0.9 button is focused, is not reported.
        if( hasFocus || m_speed_0_9.isFocused() ) {
            return;
        }

        if( null == m_callback )
            return;

        m_callback.foucusOff();
    }

    /**
     * selectOptionSpeed receives one of the DataDefine speed constants. foucusOff is called when
     * focus leaves the 1.0 button for anything but the 0.9 button.
     */
    public interface PlayerSpeedOptionCallback {
        public abstract void selectOptionSpeed( Integer speed );
        public abstract void foucusOff();
    }
}
