/*
 * Builds one shared J2Cache channel for a Spring application and offers flush, size and close
 * operations over it. When Spring hands over the application context, Inner keeps the context and
 * environment and runs init. init reads cache.enabled and j2cache.init.mode, then loads j2cache
 * settings from the first of four classpath files that works. In mixed mode the file's Redis
 * entries are first rewritten from spring.redis.* settings; updateConfig then applies environment
 * overrides before J2CacheBuilder.init. The outer static methods reach that builder through Inner
 * and walk the regions of the L1 provider, so setApplicationContext must run before any of them.
 */
package com.lc.ibps.base.framework.utils;

import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.config.FrameworkCommonConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheChannel.Region;
import net.oschina.j2cache.CacheException;
import net.oschina.j2cache.J2CacheBuilder;
import net.oschina.j2cache.J2CacheConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;

/**
 * J2Cache 相关工具类。
 * 
 */
public class J2CacheUtil implements ApplicationContextAware {
	private static Logger LOGGER = LoggerFactory.getLogger(J2CacheUtil.class);
	
    /**
     * %s is filled with spring.profiles.active, e.g. profile dev gives
     * /config/j2cache-dev.properties; the init methods try this pattern, then ROOT_CONFIG_FILE,
     * then the two fixed defaults, in that order.
     */
    private static final String CONFIG_FILE         = "/config/j2cache-%s.properties";
    private static final String ROOT_CONFIG_FILE    = "/j2cache-%s.properties";
    private static final String DEFAULT_CONFIG_FILE = "/config/j2cache.properties";
    private static final String DEFAULT_ROOT_CONFIG_FILE = "/j2cache.properties";
    /**
     * Cache name written into the config by updateConfig for whichever level (L1 or L2) the
     * environment switches off.
     */
    private static final String CACHE_NONE = "none";
    
    /**
     * Compared with j2cache.L2.provider_class to choose the Jedis or Lettuce rewrite, and also
     * used as the %s prefix of the J2CACHE_REDIS_* keys, giving e.g. redis.hosts or lettuce.hosts.
     */
    private static final String REDIS_TYPE_JEDIS = "redis";
    private static final String REDIS_TYPE_LETTUCE = "lettuce";
    
	private static final String REDIS_SSL_CONFIG_PROPERTY              = "spring.redis.ssl";
	private static final String REDIS_HOST_CONFIG_PROPERTY             = "spring.redis.host";
	private static final String REDIS_PORT_CONFIG_PROPERTY             = "spring.redis.port";
	private static final String REDIS_PASSWORD_CONFIG_PROPERTY         = "spring.redis.password";
	private static final String REDIS_DATABASE_CONFIG_PROPERTY         = "spring.redis.database";
	private static final String REDIS_TIMEOUT_CONFIG_PROPERTY          = "spring.redis.timeout";
	/**
	 * %s is filled only with "lettuce" in transfer, giving e.g.
	 * spring.redis.lettuce.pool.max-active; the Jedis branch reads the fixed *_DEFAULT keys
	 * instead.
	 */
	private static final String REDIS_POOL_MAX_ACTIVE_CONFIG_PROPERTY  = "spring.redis.%s.pool.max-active";
	private static final String REDIS_POOL_MAX_IDLE_CONFIG_PROPERTY    = "spring.redis.%s.pool.max-idle";
	private static final String REDIS_POOL_MIN_IDLE_CONFIG_PROPERTY    = "spring.redis.%s.pool.min-idle";
	private static final String REDIS_POOL_MAX_WAIT_CONFIG_PROPERTY    = "spring.redis.%s.pool.max-wait";
	// Jedis
	private static final String REDIS_POOL_MAX_ACTIVE_CONFIG_PROPERTY_DEFAULT    = "spring.redis.jedis.pool.max-active";
	private static final String REDIS_POOL_MAX_IDLE_CONFIG_PROPERTY_DEFAULT      = "spring.redis.jedis.pool.max-idle";
	private static final String REDIS_POOL_MIN_IDLE_CONFIG_PROPERTY_DEFAULT      = "spring.redis.jedis.pool.min-idle";
	private static final String REDIS_POOL_MAX_WAIT_CONFIG_PROPERTY_DEFAULT      = "spring.redis.jedis.pool.max-wait";
	
	/**
	 * transfer reads this key and the sentinel nodes key both as one string and as a list;
	 * setJ2CacheRedisHosts prefers the non-blank string.
	 */
	private static final String REDIS_CLUSTER_NODES_CONFIG_PROPERTY = "spring.redis.cluster.nodes";

	private static final String REDIS_SENTINEL_MASTER_CONFIG_PROPERTY   = "spring.redis.sentinel.master";
	private static final String REDIS_SENTINEL_PASSWORD_CONFIG_PROPERTY   = "spring.redis.sentinel.password";
	private static final String REDIS_SENTINEL_NODES_CONFIG_PROPERTY   = "spring.redis.sentinel.nodes";
	
	/**
	 * %s is the provider prefix, so with "redis" this becomes redis.channel.host; only the Jedis
	 * rewrite writes it.
	 */
	private static final String J2CACHE_REDIS_CHANNEL_HOST_PROPERTY     = "%s.channel.host";
	private static final String J2CACHE_REDIS_HOSTS_PROPERTY            = "%s.hosts";
	private static final String J2CACHE_REDIS_PASSWORD_PROPERTY         = "%s.password";
	private static final String J2CACHE_REDIS_DATABASE_PROPERTY         = "%s.database";
	private static final String J2CACHE_REDIS_TIMEOUT_PROPERTY          = "%s.timeout";
	private static final String J2CACHE_REDIS_MAX_TOTAL_PROPERTY        = "%s.maxTotal";
	private static final String J2CACHE_REDIS_MAX_IDLE_PROPERTY         = "%s.maxIdle";
	private static final String J2CACHE_REDIS_MIN_IDLE_PROPERTY         = "%s.minIdle";
	private static final String J2CACHE_REDIS_MAX_WAIT_MILLIS_PROPERTY  = "%s.maxWaitMillis";
	
	// Lettuce
	private static final String J2CACHE_LETTUCE_SCHEME_PROPERTY             = "lettuce.scheme";                //redis-sentinel,redis-cluster,master-slave
	private static final String J2CACHE_LETTUCE_SENTINEL_MASTER_PROPERTY    = "lettuce.sentinelMasterId";      //仅用于 redis-sentinel
	private static final String J2CACHE_LETTUCE_SENTINEL_PASSWORD_PROPERTY    = "lettuce.sentinelPassword";      //仅用于 redis-sentinel
	// Jedis
	private static final String J2CACHE_JEDIS_MODE_PROPERTY                 = "redis.mode";                // single,sentinel,cluster
	private static final String J2CACHE_JEDIS_SENTINEL_MASTER_PROPERTY      = "redis.cluster_name";        //仅用于 sentinel
	
	
    /**
     * Holds all cache state in static fields, so there is one builder and one config per loaded
     * class; every outer method goes through here.
     */
    private static class Inner {
    	/**
    	 * Set only by setContext; init reads env, so calling init or getJ2CacheBuilder before
    	 * setContext has no environment to read.
    	 */
    	private static ApplicationContext context;
    	private static Environment env;
    	
        /**
         * Stays null until an init path completes, and also stays null while caching is off; both
         * init methods return at once when it is already set, so a repeated setContext does not
         * rebuild.
         */
        private static J2CacheBuilder    builder      = null;
    	/**
    	 * Filled from cache.enabled on every init call; it is null until the first init, and
    	 * isCaching unboxes it.
    	 */
    	private static Boolean			 isCacheOpen  = null;
        
        /**
         * The last loaded J2CacheConfig, returned as is by getJ2CacheConfig; null while caching is
         * off or before init.
         */
        private static J2CacheConfig    config   = null;
        
        /**
         * Lazy path: if builder is still null, init runs again, re-reading cache.enabled; with
         * caching off it returns without building, so null comes back.
         */
        public static J2CacheBuilder getJ2CacheBuilder(){
        	if(null == builder){
        		init();
        	}
        	return builder;
        }
        
        public static ApplicationContext getContext() {
        	return context;
        }
        
        /**
         * The environment must be assigned before init, because every init step reads settings
         * from env.
         */
        public static void setContext(ApplicationContext context) {
    		Inner.context = context;
    		Inner.env = getContext().getEnvironment();
    		init();
    	}
        
        private static void init(){
        	// A missing cache.enabled turns caching on.
        	isCacheOpen = env.getProperty("cache.enabled", Boolean.class, true);
			// Only "mixed" (any case, and the default when unset) rewrites Redis entries from
			// spring.redis.*; "properties" and every other value pass the file path straight to
			// J2CacheConfig with no rewrite.
			String initMode = EnvUtil.getProperty(env, "j2cache.init.mode", "mixed");
			if("mixed".equalsIgnoreCase(initMode)){
				initJ2CacheFromProperties();
			}else if("properties".equalsIgnoreCase(initMode)){
				initJ2Cache();	
			}else{
				initJ2Cache();
			}
        }
        
        /**
         *  加载j2cacha 配置文件
         *  先读取 j2cache-%s.properties, 然后 j2cache.properties
         */
        private static void initJ2Cache() {
        	if(null != builder){
    			return;
    		}
        	
        	// With caching off no config is loaded and builder stays null; getChannel returns null
        	// before it would need the builder.
        	if(!isCaching()){
        		return;
        	}
        	
        	String active = env.getProperty("spring.profiles.active","dev");
        	String defaultConfigFile = String.format(CONFIG_FILE, active); // /config/j2cache-dev.properties, /config/j2cache-prod.properties
        	String defaultRootConfigFile = String.format(ROOT_CONFIG_FILE, active); // /j2cache-dev.properties
        	
            // Each failed load falls through to the next path; only when all four fail is a
            // CacheException thrown, carrying just the last failure e4, and the earlier exceptions
            // are dropped.
            try {
                config = J2CacheConfig.initFromConfig(defaultConfigFile);
        		if(LOGGER.isInfoEnabled()){
        			LOGGER.info("Loading j2cache from {}", defaultConfigFile);
        		}
            } catch (Exception e) {
	            try {
	            	config = J2CacheConfig.initFromConfig(defaultRootConfigFile);
	            	if(LOGGER.isInfoEnabled()){
	            		LOGGER.info("Loading j2cache from {}", defaultRootConfigFile);
	            	}
	            } catch (Exception e2) {
	               try {
	            	   config = J2CacheConfig.initFromConfig(DEFAULT_CONFIG_FILE);
	            	   if(LOGGER.isInfoEnabled()){
	            		   LOGGER.info("Loading j2cache from {}", DEFAULT_CONFIG_FILE);
	            	   }
	               } catch (Exception e3){
	            	   try {
	            		   config = J2CacheConfig.initFromConfig(DEFAULT_ROOT_CONFIG_FILE);
	            		   if(LOGGER.isInfoEnabled()){
	            			   LOGGER.info("Loading j2cache from {}", DEFAULT_ROOT_CONFIG_FILE);
	            		   }
	            	   } catch (Exception e4) {
	            		   throw new CacheException("Failed to load j2cache configuration " + DEFAULT_ROOT_CONFIG_FILE, e4);
	            	   }
	               }
	            }
            }
        	
        	// Runs after a config is loaded and before the builder is created, so the environment
        	// switches are applied to the config the builder uses.
        	updateConfig();
        	
        	builder = J2CacheBuilder.init(config);
        }

        /**
         * Differs from initJ2Cache in that each file is read into Properties and rewritten by
         * transfer before J2CacheConfig sees it. Because transfer runs inside each try, an
         * unsupported provider or a blank Lettuce sentinel master in one file also moves on to the
         * next file rather than stopping.
         */
        private static void initJ2CacheFromProperties() {
        	if(null != builder){
        		return;
        	}
        	
        	if(!isCaching()){
        		return;
        	}
        	
        	String active = env.getProperty("spring.profiles.active","dev");
        	String defaultConfigFile = String.format(CONFIG_FILE, active); // /config/j2cache-dev.properties, /config/j2cache-prod.properties
        	String defaultRootConfigFile = String.format(ROOT_CONFIG_FILE, active); // /j2cache-dev.properties
        	
            try {
            	Properties properties = load(defaultConfigFile);
            	transfer(properties);
                config = J2CacheConfig.initFromConfig(properties);
                if(LOGGER.isInfoEnabled()){
	            	LOGGER.info("Loading j2cache from {}", defaultConfigFile);
            	}
            } catch (Exception e) {
	            try {
	            	Properties properties = load(defaultRootConfigFile);
	            	transfer(properties);
	            	config = J2CacheConfig.initFromConfig(properties);
	            	if(LOGGER.isInfoEnabled()){
		            	LOGGER.info("Loading j2cache from {}", defaultRootConfigFile);
	            	}
	            } catch (Exception e2) {
	               try {
	            	   Properties properties = load(DEFAULT_CONFIG_FILE);
	            	   transfer(properties);
	            	   config = J2CacheConfig.initFromConfig(properties);
	            	   if(LOGGER.isInfoEnabled()){
	            		   LOGGER.info("Loading j2cache from {}", DEFAULT_CONFIG_FILE);
	            	   }
	               } catch (Exception e3){
	            	   try {
		            	   Properties properties = load(DEFAULT_ROOT_CONFIG_FILE);
		            	   transfer(properties);
		            	   config = J2CacheConfig.initFromConfig(properties);
		            	   if(LOGGER.isInfoEnabled()){
		            		   LOGGER.info("Loading j2cache from {}", DEFAULT_ROOT_CONFIG_FILE);
		            	   }
		            	   
	            	   } catch (Exception e4) {
	            		   throw new CacheException("Failed to load j2cache configuration " + DEFAULT_ROOT_CONFIG_FILE, e4);
	            	   }
	               }
	            }
            }
        	
        	updateConfig();
        	
        	builder = J2CacheBuilder.init(config);
        }
        
        /**
         * 更新j2cache缓存设置
         */
        private static void updateConfig(){
        	// 两个开关 - 可以在开发环境直接通过配置实现
	    	// L1 缓存是否关闭
	    	boolean isL1CacheDisabled = EnvUtil.getProperty(env, "j2cache.l1.disabled", Boolean.class, false);
	    	if(isL1CacheDisabled){
	    		config.setL1CacheName(CACHE_NONE);
	    	}
	    	// L2 缓存是否关闭
	    	boolean isL2CacheDisabled = EnvUtil.getProperty(env, "j2cache.l2.disabled", Boolean.class, false);
	    	if(isL2CacheDisabled){
	    		config.setL2CacheName(CACHE_NONE);
	    	}
	    			 
	    	// 序列化实现 java,fst,kyro,json
	    	String serialization = EnvUtil.getProperty(env, "j2cache.serialization", String.class,"java");
	        config.setSerialization(serialization);
        }
        
        
        
        /**
         * 是否开启缓存
         */
        public static boolean isCaching(){
        	// Relies on init having set isCacheOpen; the Boolean is unboxed here.
        	return isCacheOpen;
        }
        
        
        public static J2CacheConfig getJ2CacheConfig(){
        	return config;
        }
        
      //需要根据不同的提供者做配置转置
		private static void transfer(Properties properties) {

			// spring.redis.ssl=false
			boolean ssl = EnvUtil.getProperty(env, REDIS_SSL_CONFIG_PROPERTY, Boolean.class, false);
			// spring.redis.host=127.0.0.1
			String host = EnvUtil.getProperty(env, REDIS_HOST_CONFIG_PROPERTY, "127.0.0.1");
			// spring.redis.port=6379
			int port = EnvUtil.getProperty(env, REDIS_PORT_CONFIG_PROPERTY, Integer.class, 6379);
			// spring.redis.password=
			String password = EnvUtil.getProperty(env, REDIS_PASSWORD_CONFIG_PROPERTY, "");
			// spring.redis.database=0
			int database = EnvUtil.getProperty(env, REDIS_DATABASE_CONFIG_PROPERTY, Integer.class, 0);
			// spring.redis.timeout=3000
			int timeout = EnvUtil.getProperty(env, REDIS_TIMEOUT_CONFIG_PROPERTY, Integer.class, 3000);
			
			// cluster
			// spring.redis.cluster.nodes=
			String clusterNodes = EnvUtil.getProperty(env, REDIS_CLUSTER_NODES_CONFIG_PROPERTY, "");
			List<String> clusterNodeList = EnvUtil.getProperties(env, REDIS_CLUSTER_NODES_CONFIG_PROPERTY, String.class);
			// sentinel
			String sentinelMaster = EnvUtil.getProperty(env, REDIS_SENTINEL_MASTER_CONFIG_PROPERTY, "");
			String sentinelPassword = EnvUtil.getProperty(env, REDIS_SENTINEL_PASSWORD_CONFIG_PROPERTY, "");
			String sentinelNodes = EnvUtil.getProperty(env, REDIS_SENTINEL_NODES_CONFIG_PROPERTY, "");
			List<String> sentinelNodeList = EnvUtil.getProperties(env, REDIS_SENTINEL_NODES_CONFIG_PROPERTY, String.class);
			
			// A file with no provider_class gives null here, which falls to the else branch and
			// throws.
			String j2cache_L2_provider_class = properties.getProperty("j2cache.L2.provider_class");
			// Jedis
			if (REDIS_TYPE_JEDIS.equals(j2cache_L2_provider_class)) {
				// 连接池 - jedis
				int maxActiveInt = EnvUtil.getProperty(env, REDIS_POOL_MAX_ACTIVE_CONFIG_PROPERTY_DEFAULT,Integer.class, 10);
				int maxIdleInt = EnvUtil.getProperty(env, REDIS_POOL_MAX_IDLE_CONFIG_PROPERTY_DEFAULT,Integer.class, 3);
				int minIdelInt = EnvUtil.getProperty(env, REDIS_POOL_MIN_IDLE_CONFIG_PROPERTY_DEFAULT,Integer.class, 1);
				int maxWaitInt = EnvUtil.getProperty(env, REDIS_POOL_MAX_WAIT_CONFIG_PROPERTY_DEFAULT,Integer.class, 3000);
				transferJedis(properties, ssl, host, port, password, database, timeout, maxActiveInt, maxIdleInt, minIdelInt, maxWaitInt, clusterNodes, clusterNodeList, sentinelMaster, sentinelPassword, sentinelNodes, sentinelNodeList);
			}
			// Lettuce
			else if (REDIS_TYPE_LETTUCE.equals(j2cache_L2_provider_class)) {
				// 连接池 - lettuce
				int maxActiveInt = EnvUtil.getProperty(env, String.format(REDIS_POOL_MAX_ACTIVE_CONFIG_PROPERTY, REDIS_TYPE_LETTUCE),Integer.class, 10);
				int maxIdleInt = EnvUtil.getProperty(env, String.format(REDIS_POOL_MAX_IDLE_CONFIG_PROPERTY, REDIS_TYPE_LETTUCE),Integer.class, 3);
				int minIdelInt = EnvUtil.getProperty(env, String.format(REDIS_POOL_MIN_IDLE_CONFIG_PROPERTY, REDIS_TYPE_LETTUCE),Integer.class, 1);
				int maxWaitInt = EnvUtil.getProperty(env, String.format(REDIS_POOL_MAX_WAIT_CONFIG_PROPERTY, REDIS_TYPE_LETTUCE),Integer.class, 3000);
				transferLettuce(properties, ssl, host, port, password, database, timeout, maxActiveInt, maxIdleInt, minIdelInt, maxWaitInt, clusterNodes, clusterNodeList, sentinelMaster, sentinelPassword, sentinelNodes, sentinelNodeList);
			}
			// others
			else {
				throw new CacheException("J2Cache level 2 provider class '" + j2cache_L2_provider_class + "' is not support!!!");
			}
		}
		

		/**
		 * Chooses redis.mode by priority: sentinel when either sentinel form is set, else cluster
		 * when either cluster form is set, else single. E.g. host h, port 6380 and no node
		 * settings give redis.mode=single and redis.hosts=h:6380.
		 */
		private static void transferJedis(Properties properties, boolean ssl, String host, int port, String password, int database,
				int timeout, int maxActiveInt, int maxIdleInt, int minIdelInt, int maxWaitInt, String clusterNodes, List<String> clusterNodeList, String sentinelMaster, String sentinelPassword,
				String sentinelNodes, List<String> sentinelNodeList) {
			// single 【单点 - 默认】
			if (!StringUtil.isNotBlank(sentinelNodes) && !BeanUtils.isNotEmpty(sentinelNodeList)) {
				if (!StringUtil.isNotBlank(clusterNodes) && !BeanUtils.isNotEmpty(clusterNodeList)) {
					properties.setProperty(J2CACHE_JEDIS_MODE_PROPERTY, "single");
					properties.setProperty(String.format(J2CACHE_REDIS_HOSTS_PROPERTY, REDIS_TYPE_JEDIS), host + ":" + port);
				}
				else {
					properties.setProperty(J2CACHE_JEDIS_MODE_PROPERTY, "cluster");
					setJ2CacheRedisHosts(properties, REDIS_TYPE_JEDIS, clusterNodes, clusterNodeList);
				}
			}
			else {
				// Sentinel
				properties.setProperty(J2CACHE_JEDIS_MODE_PROPERTY, "sentinel");
				// Written as read from spring.redis.sentinel.master, an empty string when that is
				// unset.
				properties.setProperty(J2CACHE_JEDIS_SENTINEL_MASTER_PROPERTY, sentinelMaster);
				setJ2CacheRedisHosts(properties, REDIS_TYPE_JEDIS, sentinelNodes, sentinelNodeList);
			}
			// The Jedis channel host is always written as an empty string.
			properties.setProperty(String.format(J2CACHE_REDIS_CHANNEL_HOST_PROPERTY, REDIS_TYPE_JEDIS), "");
			// Password, database, timeout and pool values are written the same way for every mode,
			// after the mode-specific keys.
			setJ2CacheRedisCommonProperties(properties, REDIS_TYPE_JEDIS, password, database, timeout, maxActiveInt, maxIdleInt, minIdelInt, maxWaitInt);
		}
        
		/**
		 * Same priority as the Jedis rewrite: sentinel, then cluster, then single. Sentinel here
		 * additionally requires a non-blank master name and throws otherwise; single uses scheme
		 * redis, or rediss when spring.redis.ssl is true.
		 */
		private static void transferLettuce(Properties properties, boolean ssl, String host, int port, String password, int database,
				int timeout, int maxActiveInt, int maxIdleInt, int minIdelInt, int maxWaitInt, String clusterNodes, List<String> clusterNodeList, String sentinelMaster, String sentinelPassword,
				String sentinelNodes, List<String> sentinelNodeList) {
			// Sentinel
			if (StringUtil.isNotBlank(sentinelNodes) || BeanUtils.isNotEmpty(sentinelNodeList)) {
				if (StringUtil.isBlank(sentinelMaster)) {
					throw new CacheException("Cannot empty of '" + REDIS_SENTINEL_MASTER_CONFIG_PROPERTY + "' !!!");
				}
				properties.setProperty(J2CACHE_LETTUCE_SCHEME_PROPERTY, "redis-sentinel");
				properties.setProperty(J2CACHE_LETTUCE_SENTINEL_MASTER_PROPERTY, sentinelMaster);
				properties.setProperty(J2CACHE_LETTUCE_SENTINEL_PASSWORD_PROPERTY, sentinelPassword);
				setJ2CacheRedisHosts(properties, REDIS_TYPE_LETTUCE, sentinelNodes, sentinelNodeList);
			}
			else {
				// Cluster
				if (StringUtil.isNotBlank(clusterNodes) || BeanUtils.isNotEmpty(clusterNodeList)) {
					properties.setProperty(J2CACHE_LETTUCE_SCHEME_PROPERTY, "redis-cluster");
					setJ2CacheRedisHosts(properties, REDIS_TYPE_LETTUCE, clusterNodes, clusterNodeList);
				}
				else {
					// single 【单点 - 默认】，启用 SSL 时使用 rediss
					properties.setProperty(J2CACHE_LETTUCE_SCHEME_PROPERTY, "redis");
					// Replaces the "redis" scheme set just above, so SSL only changes the
					// single-node case.
					if(ssl){
						properties.setProperty(J2CACHE_LETTUCE_SCHEME_PROPERTY, "rediss");
					}
					properties.setProperty(String.format(J2CACHE_REDIS_HOSTS_PROPERTY, REDIS_TYPE_LETTUCE), StringUtil.build(host, ":", port));
				}
			}
			setJ2CacheRedisCommonProperties(properties, REDIS_TYPE_LETTUCE, password, database, timeout, maxActiveInt, maxIdleInt, minIdelInt, maxWaitInt);
		}

		/**
		 * mode is the key prefix, so with "lettuce" the keys are lettuce.password,
		 * lettuce.maxTotal and so on. spring.redis max-active maps to maxTotal and max-wait to
		 * maxWaitMillis; the password is written even when empty.
		 */
		private static void setJ2CacheRedisCommonProperties(Properties properties, String mode, String password,
				int database, int timeout, int maxActiveInt, int maxIdleInt, int minIdelInt, int maxWaitInt) {
			properties.setProperty(String.format(J2CACHE_REDIS_PASSWORD_PROPERTY, mode), password);
			properties.setProperty(String.format(J2CACHE_REDIS_DATABASE_PROPERTY, mode), StringUtil.build(database, ""));
			properties.setProperty(String.format(J2CACHE_REDIS_TIMEOUT_PROPERTY, mode), StringUtil.build(timeout, ""));
			properties.setProperty(String.format(J2CACHE_REDIS_MAX_TOTAL_PROPERTY, mode), StringUtil.build(maxActiveInt, ""));
			properties.setProperty(String.format(J2CACHE_REDIS_MAX_IDLE_PROPERTY, mode), StringUtil.build(maxIdleInt, ""));
			properties.setProperty(String.format(J2CACHE_REDIS_MIN_IDLE_PROPERTY, mode), StringUtil.build(minIdelInt, ""));
			properties.setProperty(String.format(J2CACHE_REDIS_MAX_WAIT_MILLIS_PROPERTY, mode), StringUtil.build(maxWaitInt, ""));
		}
        
		/**
		 * Used for both sentinel and cluster nodes; a non-blank string is written verbatim,
		 * otherwise the list is joined, e.g. [a:1, b:2] gives "a:1,b:2".
		 */
		private static void setJ2CacheRedisHosts(Properties properties, String mode, String nodes,
				List<String> nodeList) {
			if (StringUtil.isNotBlank(nodes)) {
				properties.setProperty(String.format(J2CACHE_REDIS_HOSTS_PROPERTY, mode), nodes);
			}
			else {
				properties.setProperty(String.format(J2CACHE_REDIS_HOSTS_PROPERTY, mode), StringUtil.join(nodeList, ","));
			}
		}
              
		/**
		 * An IOException while reading becomes a CacheException without its cause; a missing file
		 * is reported by getConfigStream. Both are caught by the fallback chain in
		 * initJ2CacheFromProperties.
		 */
		private static Properties load(String resource){
        	Properties prop = new Properties();
        	try (InputStream in = getConfigStream(resource)) {
				prop.load(in);
				return prop;
			}  catch (IOException e) {
				throw new CacheException("Cannot load " + resource +" !!!");
			}
        }
        
        /**
         * Looks the path up relative to this class first (a leading slash means the classpath
         * root), then through the parent of this class's loader, and throws if neither finds it.
         */
        private static InputStream getConfigStream(String resource) {
    		InputStream configStream = J2CacheUtil.class.getResourceAsStream(resource);
    		if (configStream == null) {
    			configStream = J2CacheUtil.class.getClassLoader().getParent().getResourceAsStream(resource);
    		}
    		if (configStream == null) {
    			throw new CacheException("Cannot find " + resource +" !!!");
    		}
    		return configStream;
    	}
    }
    
    /**
     * Delegates to Inner, so it reflects the cache.enabled value read by the latest init.
     */
    public static boolean isCaching(){
    	return Inner.isCaching();
    }
    
    public static J2CacheConfig getJ2CacheConfig(){
    	return Inner.getJ2CacheConfig();
    }
    
    /**
     * 检查是否允许刷新。
     */
    public static void checkFlushable(){
    	// Reads settings from the FrameworkCommonConfig bean, not from the environment.
    	// flushActive is a comma-separated list of profiles that must contain the active profile
    	// exactly: "dev,test" allows "test", but "dev, test" does not, because split keeps the
    	// space.
    	FrameworkCommonConfig frameworkCommonConfig = AppUtil.getBean(FrameworkCommonConfig.class);
    	String active = frameworkCommonConfig.getActive();
    	String flushable = frameworkCommonConfig.getFlushActive();
    	String[] flushableArray = flushable.split(",");
    	boolean flushableBoolean = Arrays.asList(flushableArray).contains(active);
    	if(!flushableBoolean){
    		throw new CacheException(String.format("This action[flush] cannot allow to execute under profile of %s.", active));
    	}
    	// Flushing is also refused while L1 is disabled; flushAll and checkRegion only enumerate
    	// regions of the L1 provider.
    	boolean isL1CacheDisabled = frameworkCommonConfig.isJ2cacheL1Disabled();
	    if(isL1CacheDisabled){
	    	throw new CacheException(String.format("This action[flush] cannot allow to execute when the level 1 cache disabled."));
	    }
    }
    
    /**
     * 检查分区是否存在于缓存中。
     */
    public static void checkRegion(String regionName){
		// Region names must match exactly and case-sensitively, unlike size, which ignores case.
		// It calls getChannel without checking isCaching, which returns null when caching is off,
		// so callers here check isCaching first.
		Collection<Region> regions = getChannel().getL1Provider().regions();
	    for(Region region : regions){
	    	if(region.getName().equals(regionName)){
	    		return;
	    	}
	    }
	    throw new CacheException(String.format("The region[%s] is not exist.", regionName));
	}
    
    /**
     * 获取缓存。
     */
    public static CacheChannel getChannel() {
    	// Returns null when caching is off rather than throwing; every outer method that uses the
    	// channel checks isCaching before calling it.
    	if(!isCaching()){
    		return null;
    	}
    	// May trigger init, and is null when a build did not happen, which is reported here as a
    	// CacheException.
    	if(Inner.getJ2CacheBuilder() == null){
    		throw new CacheException("Failed to load j2cache builder");
    	}
    	return Inner.getJ2CacheBuilder().getChannel();
	}
    
    /**
     * 刷新所有的缓存。
     * 需要检查是否允许刷新。
     */
	public static void flushAll(){
		// With caching off nothing is flushed and no check runs.
		if(!isCaching()){
    		return;
    	}
		
		// Checked once up front so a disallowed profile fails before any region is cleared; flush
		// repeats the check for each region.
		checkFlushable();
		
		Collection<Region> regions = getChannel().getL1Provider().regions();
		for(Region region : regions){
			// Each region goes through flush, so it is checked again against the L1 region list
			// before clearing.
			flush(region.getName());
		}
	}
    
	/**
	 * 清空缓存分区。
	 * 需要检查是否允许刷新。
	 */
	public static void flush(String region){ 
		if(!isCaching()){
    		return;
    	}
		
		checkFlushable();
		// Only names that the L1 provider already lists can be cleared; an unknown name throws
		// before clear is reached.
		checkRegion(region);
		getChannel().clear(region);
	}
	
	/**
	 * 提供所有分区大小。
	 */
	public static Map<String,Long> sizeAll(){
		// Returns an empty map when caching is off; otherwise it holds one entry per L1 region
		// with its reported size, and L2 is not consulted.
		if(!isCaching()){
    		return Maps.newHashMap();
    	}
		
		Map<String,Long> result = new HashMap<String, Long>();
		Collection<Region> regions = getChannel().getL1Provider().regions();
		for(Region region : regions){
			result.put(region.getName(),region.getSize());
		}
		return result;
	}
	
	/**
	 * 拿取分区大小。
	 */
	public static Long size(String regionName){
		// -1 means either caching is off or no L1 region matches; the name match ignores case.
		if(!isCaching()){
    		return -1L;
    	}
		
		Collection<Region> regions = getChannel().getL1Provider().regions();
		for(Region region : regions){
			if(region.getName().equalsIgnoreCase(regionName)){
				return region.getSize();
			}
		}
		return -1L;
	}
	
	
	/**
	 * Does nothing while caching is off; otherwise it may build the builder through
	 * getJ2CacheBuilder before closing it, and any exception from close is ignored.
	 */
	public static void close(){
		if(!isCaching()){
    		return;
    	}
		
		if(null != Inner.getJ2CacheBuilder()){
			try {
				Inner.getJ2CacheBuilder().close();
			} catch (Exception e) {
			}
		}
	}
    
	@Override
	public void setApplicationContext(ApplicationContext context)
			throws BeansException {
		// Spring calls this while setting up the bean; it is the step that stores the context and
		// runs the first init.
		Inner.setContext(context);
	}
}
