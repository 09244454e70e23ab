package com.nornenix.wfw.frame.utils.lock;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 发票锁<br>
 *  发票号码+发票代码+单号
 */
public class InvoiceLock{

	private static InvoiceLock instance = new InvoiceLock();
	private InvoiceLock(){}
	public static InvoiceLock getInstance(){
		return instance;
	}
	/**
	 * 缓存
	 */
	static class Cache {  
	    /**缓存器，用ConcurrentHashMap，防止并发报错*/  
		private static ConcurrentHashMap cacheMap = new ConcurrentHashMap();  
	  
	    /**往缓存添加数据*/  
	    public static void put(String key,Object value){  
	        cacheMap.put(key,value);  
	    }  
	  
	    /**key不存在时添加数据，返回原有值（不存在时为null）*/  
	    public static Object putIfAbsent(String key,Object value){  
	        return cacheMap.putIfAbsent(key,value);  
	    }  
	  
	  
	    /**根据key获取缓存数据*/  
	    public static Object get(String key){  
	        return cacheMap.get(key);  
	    }  
	  
	  
	    /**判断是否存在某个key值*/  
	    public static boolean containsKey(String key){  
	        return cacheMap.containsKey(key);  
	    }  
	  
	  
	    /**根据key删除缓存数据*/  
	    public static void remove(String key){  
	        cacheMap.remove(key);  
	    }  
	  
	    /**清空缓存器*/  
	    public static void clear(){  
	        cacheMap.clear();  
	    }  
	}  

	/**key 头*/
	private static final String INVOICE_KEY_HEAD = "invoicekey_";
	/**连接字符串*/
	private static final String CODE_NUM_LINK_STR = "_";

	/**锁定*/
	public static final int LOCKED = 1;
	/**已获取，防止再次进来无法取得锁*/
	public static final int GETED = 2;
	/**空闲*/
	public static final int FREE = 0;
	
	/**
	 * 获取锁
	 * 
	 * @param invoicecode 发票代码
	 * @param invoicenum 发票号码
	 * @return true:获取成功；false:获取失败，此资源已经被别人锁住，不可使用
	 */
	public boolean lock(String invoicecode, String invoicenum){
		return lock(invoicecode,invoicenum,"",true);
	}
	/**
	 * 获取锁
	 * 
	 * @param invoicecode 发票代码
	 * @param invoicenum 发票号码
	 * @param isRetry 当前线程已持有此锁时是否视为获取成功
	 * @return true:获取成功；false:获取失败，此资源已经被别人锁住，不可使用
	 */
	public boolean lock(String invoicecode, String invoicenum,boolean isRetry){
		return lock(invoicecode,invoicenum,"",isRetry);
	}
	/**
	 * 获取锁
	 * 
	 * @param invoicecode 发票代码
	 * @param invoicenum 发票号码
	 * @param barcode 单号
	 * @param isRetry 当前线程已持有此锁时是否视为获取成功
	 * @return true:获取成功；false:获取失败，此资源已经被别人锁住，不可使用
	 */
	public boolean lock(String invoicecode, String invoicenum,String barcode,boolean isRetry){
		Long tid = Thread.currentThread().getId();
		
		int state = this.getState(invoicecode,invoicenum,barcode);
		switch(state){
		case FREE:
				/**空闲，放入cache中；若已被其他线程抢先放入则获取失败*/
				return Cache.putIfAbsent(getInvoiceKey(invoicecode,invoicenum,barcode), tid) == null;
		case LOCKED:
			/**已锁定*/
			return false;
		case GETED:
			/**当前线程已持有*/
			return isRetry;
		default:
			return false;
		}
	}
	/**
	 * 获取锁状态
	 * 
	 * @param invoicecode 发票代码
	 * @param invoicenum 发票号码
	 * @param barcode 单号
	 * @return LOCKED：锁定，GETED：已获取，FREE:空闲
	 */
	public int getState(String invoicecode, String invoicenum,String barcode){
		if(!Cache.containsKey(getInvoiceKey(invoicecode,invoicenum,barcode))){
			return FREE;
		}else{
			if(this.checkGetLock(invoicecode, invoicenum,barcode)){
				return GETED;
			}else{
				return LOCKED;
			}
		}
	}
	/**
	 * 是否获取锁
	 * 
	 * @param invoicecode 发票代码
	 * @param invoicenum 发票号码
	 * @return true:当前线程已获取，其他线程无法获取锁定资源；false:当前线程不可用，此资源已经被别人锁住，不可使用
	 */
	public boolean checkGetLock(String invoicecode,String invoicenum){
		return checkGetLock(invoicecode,invoicenum,"");
	}
	/**
	 * 是否获取锁
	 * 
	 * @param invoicecode 发票代码
	 * @param invoicenum 发票号码
	 * @param barcode 单号
	 * @return true:当前线程已获取，其他线程无法获取锁定资源；false:当前线程不可用，此资源已经被别人锁住，不可使用
	 */
	public boolean checkGetLock(String invoicecode,String invoicenum,String barcode){
		Long tid = (Long) Cache.get(getInvoiceKey(invoicecode,invoicenum,barcode));
		if(tid == null){
			return false;
		}
		if(Thread.currentThread().getId() == tid)
			{
			return true;
			}
		
		return false;
	}
	/**
	 * 释放锁定资源
	 * 
	 * @param invoicecode 发票代码
	 * @param invoicenum 发票号码
	 */
	public void unlock(String invoicecode, String invoicenum){
		unlock(invoicecode,invoicenum,"");
	}
	/**
	 * 释放锁定资源
	 * 
	 * @param invoicecode 发票代码
	 * @param invoicenum 发票号码
	 * @param barcode 单号
	 */
	public void unlock(String invoicecode, String invoicenum,String barcode){
		if(this.checkGetLock(invoicecode, invoicenum,barcode)){
			Cache.remove(getInvoiceKey(invoicecode,invoicenum,barcode));
		}
	}
	
	/**
	 * 获取发票缓存KEY，发票号码+发票代码+单号
	 * 
	 * @param invoicecode 发票代码
	 * @param invoicenum 发票号码
	 * @param barcode 单号
	 * 
	 * @return 发票缓存KEY
	 */
	private static String getInvoiceKey(String invoicecode,String invoicenum,String barcode){
		if (invoicecode == null) throw new IllegalArgumentException("发票号码、发票代码、单号不允许为null。");
		if (invoicenum == null) throw new IllegalArgumentException("发票号码、发票代码、单号不允许为null。");
		if (barcode == null) throw new IllegalArgumentException("发票号码、发票代码、单号不允许为null。");
		return INVOICE_KEY_HEAD + invoicecode + CODE_NUM_LINK_STR + invoicenum + CODE_NUM_LINK_STR+barcode;
	}
}
