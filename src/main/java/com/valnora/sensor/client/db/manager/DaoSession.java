/*
 * Creates one DAO for each of six entity tables over one database and registers each under its
 * entity class, so the inherited session methods can find the right DAO for any entity given to
 * them. The constructor clones each DAO's config from the supplied map and gives the clone an
 * identity scope of the requested type, so cached entities belong to this session and the map's
 * configs are left unchanged. clear empties those scopes, and the getters return the DAOs built
 * once in the constructor.
 */
package com.valnora.sensor.client.db.manager;

import com.valnora.sensor.client.db.bean.AlarmInfo;
import com.valnora.sensor.client.db.bean.DoorSensorInfo;
import com.valnora.sensor.client.db.bean.HtV3SensorInfo;
import com.valnora.sensor.client.db.bean.IndustrialHtSensorInfo;
import com.valnora.sensor.client.db.bean.SensorHTDataBean;
import com.valnora.sensor.client.db.bean.SensorInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per entity, holding that table's metadata and this session's identity
     * scope for it.
     */
    private final DaoConfig alarmInfoDaoConfig;
    private final DaoConfig doorSensorInfoDaoConfig;
    private final DaoConfig htV3SensorInfoDaoConfig;
    private final DaoConfig industrialHtSensorInfoDaoConfig;
    private final DaoConfig sensorHTDataBeanDaoConfig;
    private final DaoConfig sensorInfoDaoConfig;

    private final AlarmInfoDao alarmInfoDao;
    private final DoorSensorInfoDao doorSensorInfoDao;
    private final HtV3SensorInfoDao htV3SensorInfoDao;
    private final IndustrialHtSensorInfoDao industrialHtSensorInfoDao;
    private final SensorHTDataBeanDao sensorHTDataBeanDao;
    private final SensorInfoDao sensorInfoDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type,
            Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map needs an entry for each of the six DAO classes: a missing key gives null, and
        // the clone call then throws NullPointerException.
        alarmInfoDaoConfig = daoConfigMap.get(AlarmInfoDao.class).clone();
        // The scope type decides whether entities loaded by key are cached and reused within this
        // session; setting it on the clone keeps other sessions built from the same map separate.
        alarmInfoDaoConfig.initIdentityScope(type);

        doorSensorInfoDaoConfig = daoConfigMap.get(DoorSensorInfoDao.class).clone();
        doorSensorInfoDaoConfig.initIdentityScope(type);

        htV3SensorInfoDaoConfig = daoConfigMap.get(HtV3SensorInfoDao.class).clone();
        htV3SensorInfoDaoConfig.initIdentityScope(type);

        industrialHtSensorInfoDaoConfig = daoConfigMap.get(IndustrialHtSensorInfoDao.class).clone();
        industrialHtSensorInfoDaoConfig.initIdentityScope(type);

        sensorHTDataBeanDaoConfig = daoConfigMap.get(SensorHTDataBeanDao.class).clone();
        sensorHTDataBeanDaoConfig.initIdentityScope(type);

        sensorInfoDaoConfig = daoConfigMap.get(SensorInfoDao.class).clone();
        sensorInfoDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs have their scopes, and each receives this session
        // as its owner.
        alarmInfoDao = new AlarmInfoDao(alarmInfoDaoConfig, this);
        doorSensorInfoDao = new DoorSensorInfoDao(doorSensorInfoDaoConfig, this);
        htV3SensorInfoDao = new HtV3SensorInfoDao(htV3SensorInfoDaoConfig, this);
        industrialHtSensorInfoDao = new IndustrialHtSensorInfoDao(industrialHtSensorInfoDaoConfig, this);
        sensorHTDataBeanDao = new SensorHTDataBeanDao(sensorHTDataBeanDaoConfig, this);
        sensorInfoDao = new SensorInfoDao(sensorInfoDaoConfig, this);

        // Keys each DAO by its entity class; without this, session calls that take an entity could
        // not find the DAO for that class.
        registerDao(AlarmInfo.class, alarmInfoDao);
        registerDao(DoorSensorInfo.class, doorSensorInfoDao);
        registerDao(HtV3SensorInfo.class, htV3SensorInfoDao);
        registerDao(IndustrialHtSensorInfo.class, industrialHtSensorInfoDao);
        registerDao(SensorHTDataBean.class, sensorHTDataBeanDao);
        registerDao(SensorInfo.class, sensorInfoDao);
    }
    
    /** Clears the identity scope of every DAO config. */
    public void clear() {
        // Drops cached entities so later loads read rows from the database again; the DAOs and
        // configs stay usable afterwards.
        alarmInfoDaoConfig.clearIdentityScope();
        doorSensorInfoDaoConfig.clearIdentityScope();
        htV3SensorInfoDaoConfig.clearIdentityScope();
        industrialHtSensorInfoDaoConfig.clearIdentityScope();
        sensorHTDataBeanDaoConfig.clearIdentityScope();
        sensorInfoDaoConfig.clearIdentityScope();
    }

    public AlarmInfoDao getAlarmInfoDao() {
        return alarmInfoDao;
    }

    public DoorSensorInfoDao getDoorSensorInfoDao() {
        return doorSensorInfoDao;
    }

    public HtV3SensorInfoDao getHtV3SensorInfoDao() {
        return htV3SensorInfoDao;
    }

    public IndustrialHtSensorInfoDao getIndustrialHtSensorInfoDao() {
        return industrialHtSensorInfoDao;
    }

    public SensorHTDataBeanDao getSensorHTDataBeanDao() {
        return sensorHTDataBeanDao;
    }

    public SensorInfoDao getSensorInfoDao() {
        return sensorInfoDao;
    }

}
