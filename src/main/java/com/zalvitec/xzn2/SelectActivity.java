/*
 * Shows a payment chooser with three image buttons and closes with result code 3 (not RESULT_OK)
 * and a "select" extra of "0" for Alipay, "1" for WeChat or "-1" for close, the values
 * PayMain.onActivityResults dispatches on.
 */
package com.zalvitec.xzn2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class SelectActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        ImageButton b1 = findViewById(R.id.Alipay);
        b1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                end("0");
            }
        });

        ImageButton b2 = findViewById(R.id.Weixin);
        b2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                end("1");
            }
        });

        ImageButton b3 = findViewById(R.id.Close);
        b3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                end("-1");
            }
        });
    }

    /**
     * Sets the result before finish so the caller receives the choice.
     */
    private void end(String _select)
    {
        Intent intent = new Intent();
        intent.putExtra("select",_select);
        setResult(3,intent);
        finish();
    }
}
