// Stand-in for the platform SDK: common request parameters, sent with the request's own.
package com.videogo.openapi.bean;

public class BaseHeaderInfo {
}
