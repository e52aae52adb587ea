// Stand-in for the maker's ad SDK com.cs.bd.ad, which no registry serves: how ads of Facebook are asked for.
package com.cs.bd.ad.sdk;

public class FacebookAdConfig {
}
