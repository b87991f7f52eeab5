/*
 * Turns JSON server responses into MpnInfo objects. JsonReader.jsonToMaps parses the text into
 * nested maps, and each entry map is read field by field into a SimpleTableInfo plus the
 * notification settings. extractList walks an array under the "@items" key, while extractMap keys
 * each result by an MpnKey built from the top-level field name. A parse IOException is logged and
 * rethrown as PushServerException(7).
 */
package com.soldanor.ls_client;

import com.cedarsoftware.util.io.JsonReader;
import com.soldanor.ls_client.mpn.MpnInfo;
import com.soldanor.ls_client.mpn.MpnKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

class MpnJsonTranslator implements MpnTranslator {
    private static Logger protLogger = Logger.getLogger("com.soldanor.ls_client.protocol");

    /**
     * Missing fields become null; a field of another type fails its cast with ClassCastException,
     * not SubscrException.
     */
    private MpnInfo mpnInfoFromJson(Map<String,Object> entry) throws SubscrException {
        String groupId = (String) entry.get("groupId");
        String mode = (String) entry.get("mode");
        String schema = (String) entry.get("schemaName");
        String adapter = (String) entry.get("adapterSetName");
        String da = (String) entry.get("dataAdapterName");
        
        SimpleTableInfo ti = new SimpleTableInfo(groupId, mode, schema, false);
        ti.adapterSet = adapter;
        ti.dataAdapter = da;
        String collapse_key = (String) entry.get("collapseKey");
        
        // The parsed data map is handed over from the parsed tree as is.
        Map<String,Object> gcmData =  (Map<String,Object>) entry.get("data");
        String delay_while_idle = (String) entry.get("delayWhileIdle");
        String delay_ttl = (String) entry.get("timeToLive");
        String triggerExp = (String) entry.get("triggerExpression");
        
        MpnInfo mpnInfo = new MpnInfo(ti, collapse_key, gcmData, delay_while_idle, delay_ttl);
        mpnInfo.setTriggerExpression(triggerExp);
        return mpnInfo;
    }
    
    @Override
    public List<MpnInfo> extractList(String mpnListJson) throws SubscrException, PushServerException {
        
        List<MpnInfo> mpnList = new ArrayList<MpnInfo>();
        
        try {
            Map<String,Object> jmap = JsonReader.jsonToMaps(mpnListJson);
            // If the response has no "@items" entry, items is null and the loop throws
            // NullPointerException.
            Object[] items = (Object[]) jmap.get("@items");
            
            for (Object item : items) {
                Map<String,Object> entry = (Map<String,Object>) item;
                MpnInfo mpnInfo = mpnInfoFromJson(entry);
                mpnList.add(mpnInfo);
            }
            
            return mpnList;
        
        } catch (IOException e) {
            protLogger.finer("Exception while decoding JSON response: " + e.getMessage());
            throw new PushServerException(7);
        }
        
    }
    
    @Override
    public Map<MpnKey,MpnInfo> extractMap(String mpnMapJson) throws SubscrException, PushServerException {
        
        Map<MpnKey,MpnInfo> mpnMap = new HashMap<MpnKey,MpnInfo>();
        
        try {
            Map<String,Object> jmap = JsonReader.jsonToMaps(mpnMapJson);
            
            // Each top-level field becomes one entry, so an empty object yields an empty map.
            for (Map.Entry<String,Object> jentry : jmap.entrySet()) {
                MpnKey mpnKey = new MpnKey(jentry.getKey());
                Map<String,Object> entry = (Map<String,Object>) jentry.getValue();
                MpnInfo mpnInfo = mpnInfoFromJson(entry);
                mpnMap.put(mpnKey, mpnInfo);
            }
            
            return mpnMap;
        
        } catch (IOException e) {
            protLogger.finer("Exception while decoding JSON response: " + e.getMessage());
            throw new PushServerException(7);
        }
        
    }
    
}
