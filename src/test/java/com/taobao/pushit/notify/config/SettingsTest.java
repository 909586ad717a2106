/*
 * Checks how MessageProperties bounds its maximum string message size and how MessageProperties
 * and ClientSubInfo print themselves in toString.
 */
package com.taobao.pushit.notify.config;

import static org.junit.Assert.assertEquals;

import com.taobao.pushit.notify.common.config.MessageProperties;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Settings and subscription values keep their rules and print themselves.
 */
public class SettingsTest {

	@Test
	public void maxStringMessageSizeIsKeptWithinItsBounds() {
		MessageProperties properties = new MessageProperties();
		properties.setMaxStringMessageSize(1999);
		assertEquals(1999, properties.getMaxStringMessageSize());
		// Zero is rejected and leaves the earlier 1999 in place, 5000 is capped at 2000, and 1 is
		// accepted, so the tested range runs from 1 to 2000.
		properties.setMaxStringMessageSize(0);
		assertEquals(1999, properties.getMaxStringMessageSize());
		properties.setMaxStringMessageSize(5000);
		assertEquals(2000, properties.getMaxStringMessageSize());
		properties.setMaxStringMessageSize(1);
		assertEquals(1, properties.getMaxStringMessageSize());

		MessageProperties copy = new MessageProperties();
		copy.setCompressSize(10);
		// deepCopyFrom takes every printed field from a fresh object, so CompressSize becomes 10
		// and the size goes back to the default of 1024.
		properties.deepCopyFrom(copy);
		assertEquals("CompressSize=10, MaxStringMessageSize=1024", properties.toString());
	}

	@Test
	public void subscriptionPrintsItsDetails() {
		Map<String, SubscriptMsgDetailInfo> subscriptions = new HashMap<String, SubscriptMsgDetailInfo>();
		subscriptions.put("created", new SubscriptMsgDetailInfo(false, 10, "order.*"));
		ClientSubInfo info = new ClientSubInfo();
		info.setGroupId("order-service");
		info.setTopic("orders");
		info.setSubscriptInfo(subscriptions);

		// The map key is printed with WaterMark and Persistence taken from the constructor
		// arguments 10 and false; the pattern "order.*" does not appear in the text.
		assertEquals("GroupId=order-service, Topic=orders, SubscriptInfo={created=[WaterMark=10, Persistence=false]}",
				info.toString());
	}
}
