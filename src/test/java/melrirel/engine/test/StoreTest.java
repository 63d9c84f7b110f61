/*
 * Defines shared tests for any KeyValueStore: a subclass supplies the store, and each test puts
 * values, then checks them through get, delete, reset, getAll or a disconnect and reconnect.
 * Results depend on the store starting empty, since testGetAll counts every entry.
 */
package melrirel.engine.test;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import melrirel.engine.db.KeyValueStore;

public abstract class StoreTest {
	
	private static final List<String> insertKeys = Lists.newArrayList(
			"akey",
			"bkey",
			"ckey"
			);
	
	/**
	 * Same keys as insertKeys in a different order, so reads do not depend on insertion order.
	 */
	private static final List<String> checkKeys = Lists.newArrayList(
			"bkey",
			"ckey",
			"akey"
			);
	
	/**
	 * Must be assigned by the subclass before the tests run; no code here sets it.
	 */
	protected KeyValueStore store;
	
	@Test
	public void testInsert() {
		for (String key : insertKeys) {
			store.put(key, "TEST " + key + "VALUE");
		}
		
		for (String key : checkKeys) {
			String value = store.get(key);
			Assert.assertEquals("TEST " + key + "VALUE", value);
		}
	}
	
	@Test
	public void testNonExistent() {
		// A missing key must read back as null.
		String value = store.get("doesnotexist");
		Assert.assertEquals(null, value);
	}
	
	@Test
	public void testDelete() {
		for (String key : insertKeys) {
			store.put(key, "TEST " + key + " VALUE");
		}
			store.delete("bkey");
		for (String key : insertKeys) {
			String value = store.get(key);
			if ("bkey".equals(key))
				Assert.assertEquals(null, value);
			else
				Assert.assertEquals("TEST " + key + " VALUE", value);
		}
	}
	
	@Test
	public void testReset() {
		store.put("helloA", "valueA");
		store.put("helloB", "valueB");
		store.put("helloC", "valueC");
		
		store.reset();
		
		Assert.assertEquals(null, store.get("helloA"));
		Assert.assertEquals(null, store.get("helloC"));
		Assert.assertEquals(null, store.get("helloB"));
	}
	
	@Test
	public void testGetAll() {
		
		for (String key : insertKeys) {
			store.put(key, "AVALUE FOR KEY " + key);
		}
		
		Map<String, String> allValues = store.getAll();
		// The exact size check means entries left over from another test make this fail.
		Assert.assertEquals(insertKeys.size(), allValues.size());
		for (String key : insertKeys) {
			assert allValues.containsKey(key);
			String value = allValues.get(key);
			Assert.assertEquals("AVALUE FOR KEY " + key, value);
		}

		store.reset();
		allValues = store.getAll();
		Assert.assertEquals(0, allValues.size());
		
	}

	@Test
	public void multipleConnect() {
		store.put("MYKEY", "MYVALUE");
		Assert.assertEquals("MYVALUE", store.get("MYKEY"));
		// Data must survive a disconnect and reconnect on the same store object.
		store.disconnect();
		store.connect();
		Assert.assertEquals("MYVALUE", store.get("MYKEY"));
	}
}
