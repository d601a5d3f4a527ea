package com.lc.ibps.base.framework.validation;

import cn.hutool.core.date.SystemClock;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one static registry of timestamp maps per map name, shared by every manager instance;
 * values are millisecond timestamps renewed or evicted by the 45s and 1min rules.
 */
public abstract class AbstractConcurrentCollectionManager implements IConcurrentCollectionManager {
	private static final Logger logger = LoggerFactory.getLogger(AbstractConcurrentCollectionManager.class);

	private String name;

	public AbstractConcurrentCollectionManager(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A synchronized HashMap, so the fast-path read in getMap takes the same lock as the
	 * synchronized block there, through which alone it is written.
	 */
	private static final Map<String, Map<String, Long>> concurrentMap = Collections.synchronizedMap(Maps.newHashMap());
	/**
	 * Replaced as a whole unmodifiable copy on each change, so iterating callers never see a
	 * concurrent modification; changes lock the class, not the set that they replace.
	 */
	private static Set<String> mapNames = Collections.emptySet();

	@Override
	public Map<String, Long> getMap(String name) {
		// Double-checked lookup: the block below runs only when the name is missing, and createMap
		// runs at most once per name while it succeeds.
		Map<String, Long> map = concurrentMap.get(name);
		if (map != null) {
			return map;
		}
		// 防止被join的线程出现短时间重复create对象
		synchronized (concurrentMap) {
			map = concurrentMap.get(name);
			if (map == null) {
				map = createMap(name);
				// A null from createMap is returned as is and not cached, so the next call tries
				// to create it again.
				if (map != null) {
					concurrentMap.put(name, map);
				}
			}
		}
		// Runs even on the fast path; it returns early once the name is registered.
		updateMapNames(name);
		return map;
	}

	@Override
	public void renewAndRemoveMap(){
		// Renew runs before remove, so a key renewed here gets the current time and survives the
		// removal pass.
		for(String name : mapNames) {
			renewIfTimestampLessEqual45Seconds(name);
			removeIfTimestampGreatEqual1Minutes(name);
		}
	}

	@Override
	public void renewIfTimestampLessEqual45Seconds(String name){
		modifiedMaps(name, false);
	}

	@Override
	public void removeIfTimestampGreatEqual1Minutes(String name){
		modifiedMaps(name, true);
	}

	private void modifiedMaps(String name, boolean removable){
		Map<String, Long> map = getMap(name);
		// Keys are removed while iterating this view, which requires a map that tolerates
		// concurrent modification.
		Set<String> keys = map.keySet();
		long currentTimeMillis = SystemClock.now();
		for(String key : keys) {
			Long timestamp = map.get(key);
			if(Objects.isNull(timestamp)) {
				continue;
			}
			if(removable) {
				// 超时时长1m
				if((currentTimeMillis - timestamp) >= $_1_MINUTES_MILLI) {
					Long succ = map.remove(key);
					if(logger.isDebugEnabled()){
						logger.debug("Remove data if timestamp great and equal 1 minutes currentTimeMillis is '{}', value of map is '{}'.", currentTimeMillis, succ);
					}
				}
			}else {
				// 45s
				if((currentTimeMillis - timestamp) <= $_45_SECONDS_MILLI) {
					Long succ = map.replace(key, currentTimeMillis);
					if(logger.isDebugEnabled()){
						logger.debug("Renew data if timestamp less and equal 45 seconds currentTimeMillis is '{}', value of map is '{}'.", currentTimeMillis, succ);
					}
				}
			}
		}
	}

	@Override
	public Collection<String> getMapNames() {
		return mapNames;
	}

	@Override
	public void removeMapName(String name){
		synchronized(AbstractConcurrentCollectionManager.class) {
			// Copies into an insertion-ordered set and publishes an unmodifiable view, leaving the
			// old set untouched for readers.
			Set<String> setNames = new LinkedHashSet<>(mapNames.size());
			setNames.addAll(mapNames);
			setNames.remove(name);
			if(logger.isDebugEnabled()){
				logger.debug("removeMapName Concurrent name={}, mapNames.size={}", name, mapNames.size());
				logger.debug("removeMapName Concurrent name={}, setNames.size={}", name, setNames.size());
			}
			mapNames = Collections.unmodifiableSet(setNames);
		}
	}

	protected Map<String, Map<String, Long>> getConcurrentMap() {
		return concurrentMap;
	}

	private void updateMapNames(String name){
		synchronized(AbstractConcurrentCollectionManager.class){
			if(!mapNames.contains(name)){

				// Evicts stale entries once, the first time a name is registered.
				removeIfTimestampGreatEqual1Minutes(name);

				if(logger.isDebugEnabled()){
					logger.debug("updateMapNames Concurrent name={}, mapNames.size={}", name, mapNames.size());
				}
				Set<String> setNames = new LinkedHashSet<>(mapNames.size() + 1);
				setNames.addAll(mapNames);
				setNames.add(name);
				mapNames = Collections.unmodifiableSet(setNames);
			}
		}
	}
}
