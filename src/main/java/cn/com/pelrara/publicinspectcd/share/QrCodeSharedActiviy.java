/*
 * Shows the QR code share layout and finishes the screen when the view with id case_list_back is
 * clicked; that layout must contain such a view or findViewById returns null here.
 */
package cn.com.pelrara.publicinspectcd.share;

import android.os.Bundle;
import android.view.View;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;

public class QrCodeSharedActiviy extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_share);
        findViewById(R.id.case_list_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view)
            {
                QrCodeSharedActiviy.this.finish();
            }
        });
    }

}
