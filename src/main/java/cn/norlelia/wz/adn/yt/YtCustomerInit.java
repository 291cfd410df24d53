/*
 * Initializes the alliance SDK for the mediation SDK's custom init loader and reports that SDK's
 * version. initializeADN runs SDK init on a pool thread with the config's app id and debug-enabled
 * params. It calls callInitSuccess as soon as init returns, without waiting for any callback.
 */
package cn.norlelia.wz.adn.yt;

import android.content.Context;

import cn.norlelia.wz.adn.ThreadUtils;

import com.alliance.ssp.ad.api.SAAllianceAdInitParams;
import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.Map;

public class YtCustomerInit extends MediationCustomInitLoader {

    @Override
    public String getNetworkSdkVersion() {
        return SAAllianceAdSdk.getYouTuiADNSDKVersion();
    }

    @Override
    public void initializeADN(Context context, MediationCustomInitConfig initConfig, Map<String, Object> map) {
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                SAAllianceAdInitParams yTAllianceAdInitParams = new SAAllianceAdInitParams.Builder().setDebug(true).build();
                SAAllianceAdSdk.init(initConfig.getAppId(), context, yTAllianceAdInitParams);
                callInitSuccess();
            }
        });
    }
}
