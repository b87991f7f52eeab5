// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client.mpn;

import com.soldanor.ls_client.SimpleTableInfo;

import java.util.Map;

/** What a push-notification subscription watches and what the notification carries. */
public class MpnInfo implements Cloneable {
    /**
     * The table watched for notifications; clone copies it, so a copy's table can be changed on
     * its own.
     */
    private SimpleTableInfo tableInfo;
    /**
     * Sent as collapseKey on activation and modification; when it is null, that pair is left out.
     */
    private final String collapseKey;
    private final Map<String, Object> data;
    private final String delayWhileIdle;
    private final String timeToLive;
    /**
     * Not set by the constructor, so it stays null, and no trigger pair is sent, until
     * setTriggerExpression is called.
     */
    private String triggerExpression;

    public MpnInfo(SimpleTableInfo tableInfo, String collapseKey, Map<String, Object> data,
                   String delayWhileIdle, String timeToLive) {
        this.tableInfo = tableInfo;
        this.collapseKey = collapseKey;
        this.data = data;
        this.delayWhileIdle = delayWhileIdle;
        this.timeToLive = timeToLive;
    }

    public SimpleTableInfo getTableInfo() { return tableInfo; }
    public void setTableInfo(SimpleTableInfo tableInfo) { this.tableInfo = tableInfo; }
    public String getCollapseKey() { return collapseKey; }
    public Map<String, Object> getData() { return data; }
    public String getTriggerExpression() { return triggerExpression; }
    public void setTriggerExpression(String triggerExpression) { this.triggerExpression = triggerExpression; }

    @Override
    public Object clone() {
        try {
            // super.clone copies fields shallowly, so the data map stays shared with the original.
            MpnInfo copy = (MpnInfo) super.clone();
            // Only the table info is copied in depth; a null table stays null.
            copy.tableInfo = tableInfo == null ? null : (SimpleTableInfo) tableInfo.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Never reached, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
