/*
 * Fetches config through a system service when one is installed. isServiceSupport checks whether
 * an intent with the config action, aimed at the package AndroidUtil names, resolves to any
 * service. requestCloudConfig sends the same intent through RemoteMethodInvoker, and the
 * IMediationConfigProxy call inside it returns JSON text. A non-empty reply goes straight to the
 * callback, and its items are cached for later use. An empty reply or any exception falls back to
 * the cached config.
 */
package com.xiaomi.ad.mediationconfig.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.miui.zeus.logger.Log2;
import com.xiaomi.ad.mediationconfig.internal.utils.AndroidUtil;
import com.xiaomi.ad.mediationconfig.internal.utils.RemoteMethodInvoker;

import java.security.InvalidParameterException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MediationConfigRemote {

    private Context context;
    private static volatile MediationConfigRemote instance;

    public static MediationConfigRemote getInstance(Context context) {
        if (null == context) {
            Log2.warn(MediationConfigManager.TAG, "the param context can not be null");
            // Unlike the cache singleton, a null context here throws instead of returning null.
            throw new InvalidParameterException("the param context can not be nul");
        }
        if (instance == null) {
            synchronized (MediationConfigRemote.class) {
                if (instance == null) {
                    instance = new MediationConfigRemote(context);
                }
            }
        }
        return instance;
    }

    private MediationConfigRemote(Context context) {
        // Keeping the application context means the singleton does not hold on to the caller's
        // component.
        this.context = context.getApplicationContext();
        // Runs only when the singleton is first created, so later changes to sUseStaging do not
        // send it again.
        sendStagingBroadcast();
    }

    public boolean isServiceSupport(Context context) {
        Intent intent = createServiceIntent();
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
        // A null or empty list means no matching service was found in that package.
        boolean supported = (services != null && !services.isEmpty());
        return supported;
    }

    private Intent createServiceIntent() {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.MSA_MEDIATON_CONFIG");
        intent.setPackage(AndroidUtil.getMsaPackageName(context));
        return intent;
    }

    public void requestCloudConfig(final int asv, final String[] ct,
            final String ch,
            final MediationConfigManager.OnGetConfigListener callback) {
        RemoteMethodInvoker<String, IMediationConfigProxy> invoker = new RemoteMethodInvoker<String, IMediationConfigProxy>(
                context,
                IMediationConfigProxy.class) {

            @Override
            public String innerInvoke(IMediationConfigProxy ipcInterface) {
                // Uses the stored application context, not the one passed to getInstance.
                Context context = MediationConfigRemote.this.context;
                try {
                    String config = ipcInterface
                            .getCloudConfig(context.getPackageName(),
                                    AndroidUtil.getAppVersion(context), asv, ct, ch);
                    if (TextUtils.isEmpty(config)) {
                        String dataCache = MediationConfigManager
                                .getLocalConfig(context, ct);
                        // On an empty reply, the cached config is delivered instead, and it may be
                        // null.
                        callback.onGetConfig(dataCache);
                    } else {
                        callback.onGetConfig(config);
                        JSONArray jsonArray = new JSONArray(config);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // 保存数据
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each item needs a "ct" field and is stored under package name plus
                            // ct, the same key getLocalConfig reads.
                            String cTemp = jsonObject.getString("ct");
                            String key = context.getPackageName() + cTemp;
                            MediationConfigCache.getInstance(context)
                                    .save(key, jsonObject.toString());
                        }
                    }
                } catch (Exception e) {
                    Log2.debug(MediationConfigManager.TAG, "requestCloudConfig", e);
                    String dataCache = MediationConfigManager.getLocalConfig(context, ct);
                    callback.onGetConfig(dataCache);
                }
                // The return value is not used in this class; results leave only through the
                // callback.
                return null;
            }
        };
        Intent intent = createServiceIntent();
        invoker.invokeAsync(intent);
    }

    private void sendStagingBroadcast() {
        // 如果是测试环境，广播事件
        if (MediationConfigManager.sUseStaging) {
            Intent intent = new Intent("com.xiaomi.ad.intent.STAGING_ON");
            context.sendBroadcast(intent);
        }
    }
}
