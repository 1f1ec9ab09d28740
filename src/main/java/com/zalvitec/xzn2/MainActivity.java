/*
 * Runs the game as a Unity activity and owns its PayMain, which onCreate builds and initialises
 * with this activity before any pay request can use it.
 */
package com.zalvitec.xzn2;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    public PayMain m_pay;

    //!==========SDK 参数============
    public boolean  m_LDdata   = true;                                 //巨量引擎上报
    public String   m_sdk_url  = "http://sdk.game.example:8080";
    public String   m_price    = "";                                   //"this_N": 价格改为 N 分

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_pay = new PayMain();
        m_pay.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code the chooser is opened with, as StartTest checks; a result
        // carrying no intent never reaches onActivityResults.
        if(requestCode == 11 && data != null) m_pay.onActivityResults(data);
    }

    public String getPayKey()
    {
        return "YOUR_PAY_KEY";
    }
}
