package com.valnora.sensor.client.db.manager;

import com.valnora.sensor.client.db.bean.AlarmInfo;
import com.valnora.sensor.client.db.bean.DoorSensorInfo;
import com.valnora.sensor.client.db.bean.HtV3SensorInfo;
import com.valnora.sensor.client.db.bean.IndustrialHtSensorInfo;
import com.valnora.sensor.client.db.bean.SensorHTDataBean;
import com.valnora.sensor.client.db.bean.SensorInfo;

import java.util.Map;

import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.g.a;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * One DAO per entity type, each built on its own copy of that type's config.
 */
public class DaoSession extends c_2 {

    private final a alarmInfoDaoConfig;
    private final a doorSensorInfoDaoConfig;
    private final a htV3SensorInfoDaoConfig;
    private final a industrialHtSensorInfoDaoConfig;
    private final a sensorHTDataBeanDaoConfig;
    private final a sensorInfoDaoConfig;

    private final AlarmInfoDao alarmInfoDao;
    private final DoorSensorInfoDao doorSensorInfoDao;
    private final HtV3SensorInfoDao htV3SensorInfoDao;
    private final IndustrialHtSensorInfoDao industrialHtSensorInfoDao;
    private final SensorHTDataBeanDao sensorHTDataBeanDao;
    private final SensorInfoDao sensorInfoDao;

    public DaoSession(org.greenrobot.greendao.database.a db, IdentityScopeType type,
            Map<Class<? extends org.greenrobot.greendao.a<?, ?>>, a> daoConfigMap) {
        super(db);

        // The map must hold an entry for every DAO class; a missing one makes get return null and
        // clone throw. The scope type is set on the clone, not on the config object stored in
        // daoConfigMap.
        alarmInfoDaoConfig = daoConfigMap.get(AlarmInfoDao.class).clone();
        alarmInfoDaoConfig.d(type);

        doorSensorInfoDaoConfig = daoConfigMap.get(DoorSensorInfoDao.class).clone();
        doorSensorInfoDaoConfig.d(type);

        htV3SensorInfoDaoConfig = daoConfigMap.get(HtV3SensorInfoDao.class).clone();
        htV3SensorInfoDaoConfig.d(type);

        industrialHtSensorInfoDaoConfig = daoConfigMap.get(IndustrialHtSensorInfoDao.class).clone();
        industrialHtSensorInfoDaoConfig.d(type);

        sensorHTDataBeanDaoConfig = daoConfigMap.get(SensorHTDataBeanDao.class).clone();
        sensorHTDataBeanDaoConfig.d(type);

        sensorInfoDaoConfig = daoConfigMap.get(SensorInfoDao.class).clone();
        sensorInfoDaoConfig.d(type);

        // Configs are all prepared first because each DAO takes its finished config in the
        // constructor.
        alarmInfoDao = new AlarmInfoDao(alarmInfoDaoConfig, this);
        doorSensorInfoDao = new DoorSensorInfoDao(doorSensorInfoDaoConfig, this);
        htV3SensorInfoDao = new HtV3SensorInfoDao(htV3SensorInfoDaoConfig, this);
        industrialHtSensorInfoDao = new IndustrialHtSensorInfoDao(industrialHtSensorInfoDaoConfig, this);
        sensorHTDataBeanDao = new SensorHTDataBeanDao(sensorHTDataBeanDaoConfig, this);
        sensorInfoDao = new SensorInfoDao(sensorInfoDaoConfig, this);

        // Registration follows DAO construction, because each call passes the already built
        // instance.
        registerDao(AlarmInfo.class, alarmInfoDao);
        registerDao(DoorSensorInfo.class, doorSensorInfoDao);
        registerDao(HtV3SensorInfo.class, htV3SensorInfoDao);
        registerDao(IndustrialHtSensorInfo.class, industrialHtSensorInfoDao);
        registerDao(SensorHTDataBean.class, sensorHTDataBeanDao);
        registerDao(SensorInfo.class, sensorInfoDao);
    }
    
    /** Clears the identity scope of every DAO config. */
    public void clear() {
        // Only this session's cloned configs are touched; the objects left in daoConfigMap receive
        // no call.
        alarmInfoDaoConfig.a();
        doorSensorInfoDaoConfig.a();
        htV3SensorInfoDaoConfig.a();
        industrialHtSensorInfoDaoConfig.a();
        sensorHTDataBeanDaoConfig.a();
        sensorInfoDaoConfig.a();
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
