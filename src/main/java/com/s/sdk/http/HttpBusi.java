package com.s.sdk.http;

/**
 * Sdk http接口
 * 
 */
interface HttpBusi
{
}
