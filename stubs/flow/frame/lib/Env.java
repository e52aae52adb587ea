// Stands in for flow.frame.lib.Env of the maker's flow.frame library, which no registry serves.
package flow.frame.lib;

/** The host app's identity and install facts that the frame's helpers pass to the SDKs. */
public interface Env {
    String getCID();

    String getChannel();

    String getDataChannel();

    int get105StatisticsProductId();

    String getClientBuychannel();

    long getInstallTimestamp();

    boolean isUpgradeUser();

    Integer getUserFrom();

    boolean isTestServer();

    String getPluginPackage();

    int getPluginVersionCode();

    boolean isPluginIntegration();
}
