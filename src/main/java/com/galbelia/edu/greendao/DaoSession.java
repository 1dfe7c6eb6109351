/*
 * DaoMaster.newSession builds this: the session gets its own copy of the shared DAO config and its
 * own identity scope, then creates and registers the single DAO.
 */
package com.galbelia.edu.greendao;

import com.galbelia.edu.entitys.PolyvDownloadInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one session, in the form greenDAO's generator gives.
 */
public class DaoSession extends AbstractDaoSession {

    private final PolyvDownloadInfoDao polyvDownloadInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The clone keeps this session's identity scope out of the master's shared config.
        DaoConfig polyvDownloadInfoDaoConfig = daoConfigMap.get(PolyvDownloadInfoDao.class).clone();
        polyvDownloadInfoDaoConfig.initIdentityScope(type);
        polyvDownloadInfoDao = new PolyvDownloadInfoDao(polyvDownloadInfoDaoConfig, this);
        // Registering by entity class lets the session's generic insert, update and load calls
        // find this DAO.
        registerDao(PolyvDownloadInfo.class, polyvDownloadInfoDao);
    }

    public PolyvDownloadInfoDao getPolyvDownloadInfoDao() {
        return polyvDownloadInfoDao;
    }
}
