// Stand-in for the platform SDK: base of the records sent to its log service (@HttpParam fields).
package com.videogo.ezdclog.params;

public class BaseParams {
}
