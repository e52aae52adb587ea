// Stand-in for the maker's flow.frame library (not served by any registry): the host's parameters the library's helpers read.
package flow.frame.lib;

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
