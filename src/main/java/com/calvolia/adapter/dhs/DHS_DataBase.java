/*
 * Exposes a database handle to scripts. evalNative picks a case by id and passes each call to the
 * manager in mDBManager, which is either a DbManager or an EncryptedDbManager chosen by the
 * ID_INIT case from its mode argument. Arguments are read from argStack starting at base + 2, and
 * results are written back to slot base. Every case tests the encrypted type before the plain one,
 * and does little or nothing while mDBManager is null, so the init case has to run before open,
 * query or exec can reach a database. Closing runs on a worker thread, and the script thread
 * blocks on eventLock until that thread signals.
 */
package com.calvolia.adapter.dhs;

import android.database.Cursor;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.data.DbManager;
import com.calvolia.adapter.data.EncryptedDbManager;
import com.calvolia.runtime.StringUtil;
import com.a.b.b.f;
import com.a.b.b.e;

/**
 * 数据库访问相关
 */
public class DHS_DataBase extends e {
    /**
     * The ids from ID_INIT to ID_RollbackTranns are consecutive offsets. evalNative switches on
     * these exact values, so every id in this class must stay distinct from the others.
     */
    public static final int ID_INIT = 550000;
    public static final int ID_OPEN = ID_INIT + 1;
    public static final int ID_Close = ID_INIT + 2;
    public static final int ID_Query = ID_INIT + 3;
    public static final int ID_Exec = ID_INIT + 4;
    public static final int ID_UpdateTable = ID_INIT + 5;
    public static final int ID_IncreUpdateTable = ID_INIT + 6;
    public static final int ID_BeginTranns = ID_INIT + 7;
    public static final int ID_CommitTranns = ID_INIT + 8;
    public static final int ID_RollbackTranns = ID_INIT + 9; // 回滚事务
    /**
     * This value is written out rather than derived from ID_INIT. The switch only needs it to
     * differ from every other id here.
     */
    public static final int ID_EndTranns = 5500010; // 结束事务
    public static final int ID_USEPW = 5500011; // 使用密码
    public static final int ID_RESETPW = 5500012; // 用户重置密码
    /**
     * Every instance shares this object through the constructor. Each name passed to addNative is
     * tied to the id that evalNative switches on, so changing an id here also means changing its
     * case label.
     */
    public static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
            .addNative("open", ID_OPEN, 1).addNative("close", ID_Close, 0)
            .addNative("query", ID_Query, 1).addNative("exec", ID_Exec, 1)
            .addNative("updateTable", ID_UpdateTable, 2)
            .addNative("increUpdateTable", ID_IncreUpdateTable, 10)
            .addNative("beginTranns", ID_BeginTranns, 1)
            .addNative("commit", ID_CommitTranns, 1)
            .addNative("rollback", ID_RollbackTranns, 1)
            .addNative("endTranns", ID_EndTranns, 1)
            .addNative("usePW", ID_USEPW, 0)
            .addNative("resetPW", ID_RESETPW, 2);
    /**
     * Holds a DbManager, an EncryptedDbManager, or null before the init case runs. It is typed as
     * Object, so each case picks its cast with instanceof.
     */
    public Object mDBManager;
    /**
     * 是否加密
     */
    public boolean isEncode = false;
    /**
     * The monitor shared by lock and unLock. The close case uses it to make the script thread wait
     * until the worker thread has closed the manager.
     */
    protected Object eventLock = new Object();

    /**
     * 构造函数，使用默认初始化
     */
    public DHS_DataBase() {
        super(_PROTOTYPE);
    }

    /**
     * The caller already holds eventLock when it calls this, as the close case does, so no notify
     * can slip in before wait starts. An interrupt is only printed, and the method then returns
     * whether or not the close has finished.
     */
    private void lock(String func) {
        synchronized (eventLock) {
            try {
                MscLogger.logDebug("db.close lock : " + func);
                this.eventLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void evalNative(int id, f argStack, int base, int argCount) {
        int res = -1;
        String path;
        String SQL;
        String SQLS;
        String mode;
        switch (id) {
            // An empty mode at base + 2 selects the plain manager, and "encode" in any letter case
            // selects the encrypted one. Any other mode leaves mDBManager as it was. A previous
            // manager is closed first only when it is of the same kind as the new one.
            case ID_INIT:
                mode = argStack.getString(base + 2);

                if (StringUtil.isEmpty((Object) mode)) {
                    if (mDBManager != null && mDBManager instanceof DbManager) {
                        ((DbManager) mDBManager).close();
                    }
                    mDBManager = new DbManager();
                } else if (mode.equalsIgnoreCase("encode")) {
                    if (mDBManager != null && mDBManager instanceof EncryptedDbManager) {
                        ((EncryptedDbManager) mDBManager).close();
                    }
                    mDBManager = new EncryptedDbManager();
                }
                break;
            // res stays -1 when there is no manager, so a script sees -1 both for a failed open
            // and for an open before init.
            case ID_OPEN:
                path = argStack.getString(base + 2);
                if (mDBManager instanceof EncryptedDbManager) {
                    res = ((EncryptedDbManager) mDBManager).open(path);
                } else if (mDBManager instanceof DbManager) {
                    res = ((DbManager) mDBManager).open(path);
                }
                argStack.set(base, res);
                break;
            case ID_Close:
                unLock("closeDB");
                // Closing runs on a worker thread that notifies when done, while lock below blocks
                // the script thread until then. It starts while the script thread holds the lock,
                // so its notify cannot come before the wait.
                Thread closer = new Thread() {
                    @Override
                    public void run() {
                        if (mDBManager instanceof EncryptedDbManager) {
                            ((EncryptedDbManager) mDBManager).close();
                        } else if (mDBManager instanceof DbManager) {
                            ((DbManager) mDBManager).close();
                        }

                        unLock("closeDB");
                    }
                };
                synchronized (eventLock) {
                    closer.start();
                    lock("closeDB");
                }
                break;
            // A non-null cursor is wrapped in a DHS_DataSet, and a null cursor gives the script
            // null. An empty SQL string or a missing manager leaves slot base as it was.
            case ID_Query:
                Cursor cursor = null;
                SQLS = argStack.getString(base + 2);

                if (mDBManager != null) {
                    if (mDBManager instanceof EncryptedDbManager) {
                        if (!StringUtil.isEmpty((Object) SQLS)) {
                            cursor = ((EncryptedDbManager) mDBManager)
                                    .query(SQLS);
                            if (cursor != null) { // 查询成功,生成DataSet对象
                                argStack.set(base, new DHS_DataSet(cursor));
                            } else {
                                argStack.set(base, null);
                            }
                        }
                    } else if (mDBManager instanceof DbManager) {
                        if (!StringUtil.isEmpty((Object) SQLS)) {
                            cursor = ((DbManager) mDBManager)
                                    .query(SQLS);
                            if (cursor != null) { // 查询成功,生成DataSet对象
                                argStack.set(base, new DHS_DataSet(cursor));
                            } else {
                                argStack.set(base, null);
                            }
                        }
                    }
                }
                break;
            // An empty SQL string and a missing manager both yield -1 without reaching the
            // database.
            case ID_Exec:
                SQL = argStack.getString(base + 2);
                res = -1;
                if (mDBManager != null) {
                    if (mDBManager instanceof EncryptedDbManager) {
                        if (!StringUtil.isEmpty((Object) SQL)) {
                            res = ((EncryptedDbManager) mDBManager).exec(SQL);
                        }
                    } else if (mDBManager instanceof DbManager) {
                        if (!StringUtil.isEmpty((Object) SQL)) {
                            res = ((DbManager) mDBManager).exec(SQL);
                        }
                    }
                }
                argStack.set(base, res);
                break;
            // The table name comes from base + 2 and the SQL from base + 3. Both must be
            // non-empty, or the result is -1.
            case ID_UpdateTable:
                String table = argStack.getString(base + 2);
                SQL = argStack.getString(base + 3);
                res = -1;
                if (mDBManager != null) {
                    if (mDBManager instanceof EncryptedDbManager) {
                        if (!StringUtil.isEmpty((Object) table)
                                && !StringUtil.isEmpty((Object) SQL)) {
                            res = ((EncryptedDbManager) mDBManager)
                                    .updateTable(table, SQL);
                        }
                    } else if (mDBManager instanceof DbManager) {
                        if (!StringUtil.isEmpty((Object) table)
                                && !StringUtil.isEmpty((Object) SQL)) {
                            res = ((DbManager) mDBManager).updateTable(table, SQL);
                        }
                    }
                }
                argStack.set(base, res);
                break;
            // With fewer than two arguments (table and path), the case breaks without writing any
            // result.
            case ID_IncreUpdateTable:
                if (argCount < 2) {
                    break;
                }
                table = argStack.getString(base + 2);
                path = argStack.getString(base + 3);
                String Key = argStack.getString(base + 4);
                res = -1;
                if (StringUtil.isEmpty((Object) table)
                        || StringUtil.isEmpty((Object) path)) {
                    argStack.set(base, res);
                    break;
                }

                // Keys start at base + 4. The first goes into Keyrel[0], and slots base + 5 up to
                // base + argCount + 1 fill the rest. For example, argCount 5 gives a Keyrel of
                // length 3 built from base + 4, base + 5 and base + 6. With three arguments or
                // fewer, only the single key is used.
                String[] Keyrel;
                if (argCount > 3) {
                    Keyrel = new String[argCount - 2];
                    Keyrel[0] = Key;
                    for (int i = 5; i < argCount + 2; i++) {
                        Keyrel[i - 4] = argStack.getString(base + i);
                    }
                } else {
                    Keyrel = new String[1];
                    Keyrel[0] = Key;
                }
                res = -1;
                if (mDBManager != null) {
                    if (mDBManager instanceof EncryptedDbManager) {
                        // 加密数据库不支持增量更新，返回-1
                    } else if (mDBManager instanceof DbManager) {
                        res = ((DbManager) mDBManager).increUpdateTable(
                                table, path, Keyrel);
                    }
                }

                argStack.set(base, res);
                break;
            // With no manager, slot base is left unchanged. This also holds for commit, rollback
            // and endTranns below.
            case ID_BeginTranns:
                if (mDBManager != null) {
                    if (mDBManager instanceof EncryptedDbManager) {
                        argStack.set(base, ((EncryptedDbManager) mDBManager).beginTransaction());
                    } else if (mDBManager instanceof DbManager) {
                        argStack.set(base, ((DbManager) mDBManager).beginTransaction());
                    }
                }
                break;
            case ID_CommitTranns:
                if (mDBManager != null) {
                    if (mDBManager instanceof EncryptedDbManager) {
                        argStack.set(base, ((EncryptedDbManager) mDBManager).commit());
                    } else if (mDBManager instanceof DbManager) {
                        argStack.set(base, ((DbManager) mDBManager).commit());
                    }
                }
                break;
            // Only the encrypted manager is asked to roll back. The plain one reports 0 without
            // any call.
            case ID_RollbackTranns:
                if (mDBManager != null) {
                    if (mDBManager instanceof EncryptedDbManager) {
                        argStack.set(base, ((EncryptedDbManager) mDBManager).rollback());
                    } else if (mDBManager instanceof DbManager) {
                        argStack.set(base, 0);
                    }
                }
                break;
            // The mirror image of rollback: only the plain manager's endTransaction is called, and
            // the encrypted one reports 0.
            case ID_EndTranns:
                if (mDBManager != null) {
                    if (mDBManager instanceof EncryptedDbManager) {
                        argStack.set(base, 0);
                    } else if (mDBManager instanceof DbManager) {
                        argStack.set(base, ((DbManager) mDBManager).endTransaction());
                    }
                }
                break;
            // The result is -1 unless the manager is the encrypted one and has passwordEnabled
            // set. A plain manager always gets -1.
            case ID_USEPW:
                res = -1;
                if (mDBManager != null) {
                    if (mDBManager instanceof EncryptedDbManager) {
                        if (((EncryptedDbManager) mDBManager).passwordEnabled) {
                            res = ((EncryptedDbManager) mDBManager).usePassword();
                        }
                    }
                }
                argStack.set(base, res);
                break;
            // The result depends on argCount. With none, resetPassword is called with a fixed
            // string and no passwordEnabled check. With one, the trimmed value at base + 2 becomes
            // the new password if passwordEnabled is set. With two, the value at base + 3 must
            // match that fixed string, ignoring case and surrounding spaces, and the password is
            // reset to an empty string. Any other count, or a plain manager, gives -1.
            case ID_RESETPW:
                res = -1;
                String old;
                String newpw;
                if (mDBManager != null) {
                    if (mDBManager instanceof EncryptedDbManager) {
                        if (argCount == 0) {
                            res = ((EncryptedDbManager) mDBManager)
                                    .resetPassword("MXDTWS");
                        } else if (argCount == 2) {
                            old = argStack.getString(base + 3);
                            if ((old != null) && ((EncryptedDbManager) mDBManager).passwordEnabled && old.trim().equalsIgnoreCase("MXDTWS")) {
                                res = ((EncryptedDbManager) mDBManager).resetPassword("");
                            }
                        } else if (argCount == 1) {
                            newpw = argStack.getString(base + 2);
                            if ((newpw != null) && ((EncryptedDbManager) mDBManager).passwordEnabled) {
                                newpw = newpw.trim();
                                res = ((EncryptedDbManager) mDBManager).resetPassword(newpw);
                            }
                        }
                    }
                }
                argStack.set(base, res);
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "[object DataBase]";
    }

    /**
     * Wakes one thread waiting on eventLock. The close worker calls this when it is done. If no
     * thread is waiting, the notify has no effect.
     */
    public void unLock(String func) {
        synchronized (eventLock) {
            MscLogger.logDebug("window notify:" + func);
            eventLock.notify();
        }
    }
}
