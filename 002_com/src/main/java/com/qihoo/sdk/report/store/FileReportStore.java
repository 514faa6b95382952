/*
 * Stores records on disk as files of newline-separated lines, each line a JSON object that has
 * been gzip-compressed and Base64-encoded; the last line of a file is the object still being
 * written. saveData, saveSessionData and saveEvent add to the data file that getFilePathForLevel
 * picks for a level. listPending first runs prepareFiles, which moves data files into the report
 * file and then merges the report into the backup file; it then returns the backup's lines for
 * sending, and deleteLine removes a sent line afterwards. The paths are static fields set by init,
 * which must run before getInstance. A static one-permit semaphore, taken by the reading and
 * writing methods, keeps them from overlapping.
 */
package com.qihoo.sdk.report.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.DeviceInfoCollector;
import com.qihoo.sdk.report.common.FileUtils;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.SdkConfig;
import com.qihoo.sdk.report.common.StatUtils;
import com.qihoo.sdk.report.common.DateRecord;
import com.qihoo.sdk.report.common.DateRecord.ThrottleKey;
import com.qihoo.sdk.report.config.ReportLevel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileReportStore implements DataStore
{
    /**
     * Root directory from FileUtils.getBaseDir; the three paths below are built under it.
     */
    private final String baseDir;

    private static FileReportStore instance;
    /**
     * These are static, so they stay null until the first init builds an instance; isEmpty and
     * prepareFiles treat an empty path as nothing to do.
     */
    private static String reportPath;
    private static String dataPath;
    private static String backupPath;

    /**
     * It has one permit and is not reentrant, so a method that holds it must not call another
     * method here that acquires it, or the thread blocks on itself.
     */
    private static Semaphore semaphore = new Semaphore(1);

    private static final String tag = "QHFile";

    private FileReportStore(Context context)
    {
        this.baseDir = FileUtils.getBaseDir(context);

        // Each of the three paths ends in the Base64 form of the package name, placed under data/,
        // report/ and backup/, so the three stages of one app's data stay in separate files.
        String pkgname = new String(Base64.encode(context.getPackageName().getBytes(), Base64.NO_WRAP));
        reportPath = baseDir + "report/" + pkgname;
        dataPath = baseDir + "data/" + pkgname;
        backupPath = baseDir + "backup/" + pkgname;
    }

    /**
     * Only the first call builds the instance; later contexts are ignored, so the paths remain
     * those of the first context.
     */
    public static synchronized void init(Context context)
    {
        if (instance == null)
        {
            instance = new FileReportStore(context);
        }
    }

    /**
     * L5 writes to dataPath itself and any other level to dataPath + "_" + its name, so a level
     * named X uses ".../data/<encoded>_X"; listUploadLevels parses levels back from this pattern.
     */
    protected String getFilePathForLevel(QHStatAgent.DataUploadLevel level)
    {
        return level == QHStatAgent.DataUploadLevel.L5 ? dataPath : dataPath + "_" + level.name();
    }

    /**
     * Adds data to the array under recordType and sessionKey in the current object, creating either
     * level when absent. After a JSONException the file is still rewritten with whatever part of
     * the change was made.
     */
    @Override
    public synchronized void saveSessionData(Context context, String recordType, String sessionKey, JSONObject data,
                                             QHStatAgent.DataUploadLevel level)
    {
        boolean held = false;
        try
        {
            semaphore.acquire();
            held = true;

            String filePath = getFilePathForLevel(level);
            // The record goes into the object on the file's last line; a missing or empty file
            // starts from {}.
            JSONObject dataJson = readJsonFile(filePath);
            try
            {
                JSONObject jsonSession = null;
                JSONArray eArray = null;
                if (dataJson.has(recordType))
                {
                    jsonSession = dataJson.getJSONObject(recordType);
                } else
                {
                    jsonSession = new JSONObject();
                    dataJson.put(recordType, jsonSession);
                }

                if (jsonSession.has(sessionKey))
                {
                    eArray = jsonSession.getJSONArray(sessionKey);
                } else
                {
                    eArray = new JSONArray();
                    jsonSession.put(sessionKey, eArray);
                }

                // Example: with {"e":{"s1":[a]}} in the file, saving b under recordType "e" and
                // sessionKey "s1" gives {"e":{"s1":[a,b]}}, while sessionKey "s2" would add
                // "s2":[b] beside it.
                eArray.put(data);
            } catch (JSONException jsonEx)
            {
                if (StatUtils.isBitSet(SdkConfig.getFeedback(context), 2))
                {
                    QHStatAgent.onError(context, StatUtils.getStackTraceString(jsonEx), "dcsdk");
                }

                jsonEx.printStackTrace();
                StatUtils.logDebug("QHFile", jsonEx.toString());
            }

            // writeJsonFile may add a fresh {} line after this one when the encoded object reaches
            // the package max size, so the next save starts a new object.
            writeJsonFile(filePath, dataJson);
        } catch (Exception ex)
        {
            // This outer handler catches read, write and interrupt failures; the error report goes
            // out only when bit 2 of the feedback setting is set.
            if (StatUtils.isBitSet(SdkConfig.getFeedback(context), 2))
            {
                QHStatAgent.onError(context, StatUtils.getStackTraceString(ex), "dcsdk");
            }

            ex.printStackTrace();
        } finally
        {
            // Only a thread that took the permit gives it back, so an interrupted wait releases none.
            if (held)
            {
                semaphore.release();
            }

        }

    }

    /**
     * Passes data to JsonUtil.appendToArray under recordType in the current object, holding both
     * the object monitor and the semaphore permit across the read, change and rewrite. Any
     * exception, including an interrupted wait, is reported and the record is dropped.
     */
    @Override
    public synchronized void saveData(Context context, String recordType, JSONObject data,
                                      QHStatAgent.DataUploadLevel level)
    {
        boolean held = false;
        try
        {
            semaphore.acquire();
            held = true;

            String filePath = getFilePathForLevel(level);
            JSONObject dataJson = readJsonFile(filePath);
            JsonUtil.appendToArray(dataJson, recordType, data);
            writeJsonFile(filePath, dataJson);
        } catch (Exception ex)
        {
            if (StatUtils.isBitSet(SdkConfig.getFeedback(context), 2))
            {
                QHStatAgent.onError(context, StatUtils.getStackTraceString(ex), "dcsdk");
            }

            ex.printStackTrace();
        } finally
        {
            if (held)
            {
                semaphore.release();
            }

        }

    }

    /**
     * Throws IllegalArgumentException until init has run once.
     */
    public static DataStore getInstance()
    {
        if (instance == null)
        {
            throw new IllegalArgumentException("must call init");
        }
        else
        {
            return instance;
        }
    }

    /**
     * Returns the object on the file's last line, decoded with gunzipBase64. An absent or empty
     * file, or a last line that decodes to empty text, gives a new empty object; malformed JSON on
     * that line throws JSONException to the caller.
     */
    protected JSONObject readJsonFile(String filePath) throws JSONException
    {
        JSONObject dataJson = new JSONObject();
        String text = FileUtils.readFile(filePath);
        if (TextUtils.isEmpty(text))
        {
            return dataJson;
        }
        /* only the last line of the file holds the current json */
        String[] arr = text.split("\n");
        String content = StatUtils.gunzipBase64(arr[arr.length - 1]);
        if (TextUtils.isEmpty(content))
        {
            content = "{}";
        }
        dataJson = new JSONObject(content);
        return dataJson;
    }

    /**
     * Replaces the file's last line with the encoded object and keeps the earlier lines, so "A\nB"
     * with new text X becomes "A\nX". When X is at least SdkConfig.getPackageMaxSize() long, a
     * line holding the encoded {} is added, giving "A\nX\n<encoded {}>", and readJsonFile then
     * starts from an empty object while X waits for prepareFiles.
     */
    protected boolean writeJsonFile(String filePath, JSONObject data) throws IOException
    {
        String newData = StatUtils.base64Gzip(data.toString());
        String output = FileUtils.readFile(filePath);
        // For an empty file the split gives one empty element, so the new data becomes the only
        // line.
        String[] arr = output.split("\n");
        arr[arr.length - 1] = newData;
        output = joinLines(Arrays.asList(arr), "\n");
        if (newData.length() >= SdkConfig.getPackageMaxSize())
        {
            output += "\n" + StatUtils.base64Gzip(new JSONObject().toString());
        }

        return this.writeFile(filePath, output);
    }

    /**
     * Returns false without writing when free space is at or under SdkConfig.getMinStorageSize();
     * the save methods here do not check this result, so that change is not stored.
     */
    protected boolean writeFile(String filePath, String data)
    {
        StatUtils.logDebug("QHFile", "写入数据：" + data);
        long freeSize = FileUtils.getAvailableSpace();
        if (freeSize <= SdkConfig.getMinStorageSize())
        {
            Log.w("QHFile", "SD卡可用空间不足，放弃本次写入数据!" + freeSize);
            return false;
        } else
        {
            return FileUtils.writeText(filePath, data);
        }
    }

    /**
     * Puts the separator only between items, so ["a","b"] gives "a\nb" and an empty collection
     * gives "".
     */
    static String joinLines(Collection collection, String separator)
    {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        Iterator iter = collection.iterator();
        while(iter.hasNext())
        {
            builder.append((String)iter.next());
            if(++index < collection.size()) builder.append(separator);
        }
        return builder.toString();
    }

    /**
     * Returns true, meaning nothing to send, when backupPath or dataPath is unset. It also returns
     * true when both the backup and the L5 data file are at most 35 bytes and either a send was
     * recorded today or free space is above the minimum. With no data and low space it returns
     * false, which matches listPending building a device-info report in that case. Only the L5
     * data file is checked here, not the other level files or the report file.
     */
    @Override
    public boolean isEmpty(Context context)
    {
        String dfile = backupPath;
        if (TextUtils.isEmpty(dfile))
        {
            return true;
        }
        String sfile = dataPath;
        if(TextUtils.isEmpty(sfile))
        {
            return true;
        }
        File dfileObj = new File(dfile);
        File sfileObj = new File(sfile);
        // && binds tighter than ||, and File.length() is 0 for a missing file, so the right-hand
        // test alone decides: a 20-byte backup with no data file counts as empty, while a 36-byte
        // backup does not.
        if (!dfileObj.exists() && !sfileObj.exists() || dfileObj.length() <= 35L && sfileObj.length() <= 35L)
        {
            try
            {
                if (this.wasSentToday(context))
                {
                    return true;
                }

                long availSize = FileUtils.getAvailableSpace();
                if (availSize > SdkConfig.getMinStorageSize())
                {
                    return true;
                } else
                {
                    StatUtils.logDebug("QHFile", "FreeSize=" + availSize + ",getMinStorageSize=" + SdkConfig.getMinStorageSize());
                    return false;
                }
            } catch (Exception ex)
            {
                if (QHStatAgent.isLoggingEnabled())
                {
                    ex.printStackTrace();
                }

                // Any failure during the check counts as empty.
                return true;
            }
        } else
        {
            return false;
        }
    }

    /**
     * True when DateRecord holds today's date under the LastSendDate key.
     */
    private boolean wasSentToday(Context context)
    {
        return DateRecord.isToday(context, ThrottleKey.LastSendDate.name());
    }

    /**
     * Adds the object as a new last line, so it becomes the current object for later saves instead
     * of being merged into the one before it. It takes no permit itself and relies on its caller,
     * saveEvent, to hold it; it is synchronized like that caller, and the monitor is reentrant.
     */
    private synchronized void appendToLevelFile(Context context, JSONObject data, QHStatAgent.DataUploadLevel level)
    {
        try
        {
            String filePath = this.getFilePathForLevel(level);
            String newData = StatUtils.base64Gzip(data.toString());

        /* append to file */
            String output = FileUtils.readFile(filePath);
            // For an empty file this gives a leading empty line, so "" becomes "\nX"; listPending
            // and mergeFileInto skip empty lines.
            output += "\n" + newData;

            this.writeFile(filePath, output);
        } catch (Exception ex)
        {
            if (StatUtils.isBitSet(SdkConfig.getFeedback(context), 2))
            {
                QHStatAgent.onError(context, StatUtils.getStackTraceString(ex), "dcsdk");
            }

            ex.printStackTrace();
        }

    }

    /**
     * Returns the backup file's non-empty lines, each an encoded batch, after prepareFiles has
     * moved pending data into the backup. When the backup holds fewer than 35 characters, the list
     * is empty if a send was recorded today or free space is above the minimum. Otherwise it holds
     * one line: the encoded DeviceInfoCollector output, given the current free space. An
     * interrupted wait returns the empty list.
     */
    @Override
    public List listPending(Context context)
    {
        List list = new ArrayList();
        boolean held = false;
        try
        {
            semaphore.acquire();
            held = true;

            /* merge files */
            this.prepareFiles();

            /* read pending lines from backup file */
            int i;
            String[] lines;
            String backuptext = FileUtils.readFile(backupPath);
            if (!TextUtils.isEmpty(backuptext) && backuptext.length() >= 35L)
            {
                lines = backuptext.split("\n");
                for (i = 0; i < lines.length; ++i)
                {
                    if (!TextUtils.isEmpty(lines[i]))
                    {
                        list.add(lines[i]);
                    }
                }
            } else
            {
                try
                {
                    if (this.wasSentToday(context))
                    {
                        // Returning here still runs the finally block, so the permit is released.
                        return new ArrayList();
                    }

                    long availSize = FileUtils.getAvailableSpace();
                    if (availSize > SdkConfig.getMinStorageSize())
                    {
                        return new ArrayList();
                    }

                    StatUtils.logDebug("QHFile", "FreeSize=" + availSize + ",getMinStorageSize=" + SdkConfig.getMinStorageSize());
                    list.add(StatUtils.base64Gzip(DeviceInfoCollector.collect(context, availSize).toString()));
                } catch (Exception ex)
                {
                    if (QHStatAgent.isLoggingEnabled())
                    {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (InterruptedException ex)
        {
            ex.printStackTrace();
        } finally
        {
            if (held)
            {
                semaphore.release();
            }

        }

        return list;
    }

    /**
     * Merges mergeJson into baseJson in place and returns true. It returns false, leaving baseJson
     * unchanged, when the two must stay on separate lines: both have a header, both have a
     * positive type, or only one has a type and it is 1. For example, base type 2 with merge type
     * 3 gives false, while base type 0 with merge type 5 merges and the base takes type 5.
     */
    public static boolean mergeJsonObjects(JSONObject mergeJson, JSONObject baseJson) throws JSONException
    {
        if (baseJson.has("header") && mergeJson.has("header"))
        {
            return false;
        } else if (baseJson.has("type") && mergeJson.has("type"))
        {
            // A non-numeric type makes getLong throw before anything changes; mergeFileInto then
            // skips that source line.
            long baseType = baseJson.getLong("type");
            long mergeType = mergeJson.getLong("type");
            if (baseType > 0L && mergeType > 0L)
            {
                return false;
            }
        } else if (baseJson.has("type"))
        {
            long baseType = baseJson.getLong("type");
            if (baseType == 1L)
            {
                return false;
            }
        } else if (mergeJson.has("type"))
        {
            long mergeType = mergeJson.getLong("type");
            if (mergeType == 1L)
            {
                return false;
            }
        }

        // header and type from mergeJson replace those in baseJson, and each element of a
        // top-level array is passed to JsonUtil.appendToArray. An object is added whole when
        // baseJson lacks its key. Otherwise only its array children are appended into baseJson's
        // object, and its other children are dropped.
        Iterator iter = mergeJson.keys();

        while (iter.hasNext())
        {
            String key = (String) iter.next();

            try
            {
                if (key.equalsIgnoreCase("header"))
                {
                    baseJson.put(key, mergeJson.getJSONObject(key));
                } else if (key.equalsIgnoreCase("type"))
                {
                    baseJson.put(key, mergeJson.get(key));
                } else if (JSONArray.class.isInstance(mergeJson.get(key)))
                {
                    JSONArray mArray = mergeJson.getJSONArray(key);

                    for (int j = 0; j < mArray.length(); ++j)
                    {
                        JsonUtil.appendToArray(baseJson, key, mArray.getJSONObject(j));
                    }
                } else
                {
                    // A value that is neither an array nor an object makes getJSONObject throw,
                    // and this key is skipped.
                    JSONObject mValue = mergeJson.getJSONObject(key);
                    if (baseJson.has(key))
                    {
                        JSONObject base = baseJson.getJSONObject(key);
                        Iterator childIter = mValue.keys();

                        while (childIter.hasNext())
                        {
                            String cKey = (String) childIter.next();
                            if (JSONArray.class.isInstance(mValue.get(cKey)))
                            {
                                JSONArray array = mValue.getJSONArray(cKey);

                                for (int h = 0; h < array.length(); ++h)
                                {
                                    JsonUtil.appendToArray(base, cKey, array.getJSONObject(h));
                                }
                            }
                        }
                    } else
                    {
                        baseJson.put(key, mValue);
                    }
                }
            } catch (JSONException ex)
            {
                // A JSONException ends work on this key and keeps any elements already appended;
                // merging goes on with the next key and still returns true.
                ex.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Merges the source file's lines into the target file, then deletes the source. Each source
     * line is either folded into the target's last line through mergeJsonObjects or appended as a
     * new line. A line at or above the package max size is not merged into or out of. Source lines
     * that decode to {} are dropped, and a line that fails to decode or parse is skipped.
     */
    public static void mergeFileInto(String sourcePath, String targetPath)
    {
        String target = FileUtils.readFile(targetPath);
        String source = FileUtils.readFile(sourcePath);
        String message = "";

        try
        {
            // An empty target splits into one empty line, so lines is not empty, and the first
            // source line is merged into a new empty object that replaces that empty line unless
            // mergeJsonObjects refuses it.
            String[] lineArr = target.split("\n");
            List lines = new ArrayList();

            if (lineArr.length > 0)
            {
                for (String line : lineArr)
                {
                    lines.add(line);
                }
            }

            lineArr = source.split("\n");
            // lastLine and lastJson cache the decoded last target line: when that line is one this
            // loop wrote, lastJson is reused instead of being decoded again.
            String lastLine = "";
            JSONObject lastJson = new JSONObject();
            StatUtils.logDebug("QHFile", "开始合并数据，共" + lineArr.length + "条");
            int mergedCount = 0;

            for (String line : lineArr)
            {
                if (!TextUtils.isEmpty(line))
                {
                    try
                    {
                        if (line.length() >= SdkConfig.getPackageMaxSize())
                        {
                            /* line is exceed report file line limit */
                            lines.add(line);
                        } else if (lines.size() == 0)
                        {
                            /* there is no line in report file */
                            lines.add(line);
                        } else
                        {
                            String output = (String) lines.get(lines.size() - 1);
                            if (output.length() >= SdkConfig.getPackageMaxSize())
                            {
                                /* last line in report file is exceed line limit */
                                lines.add(line);
                            } else
                            {
                                // Example: target "T" and source "S1\nS2", all small and
                                // mergeable. T is decoded into lastJson, S1 merges in, and T is
                                // replaced by the new encoding E1, which becomes lastLine. For S2
                                // the last line equals E1, so lastJson is reused, and the result
                                // is one line E2. If S1 could not merge, it would be appended and
                                // become lastJson, and S2 would then be tried against S1.
                                if (!lastLine.equals(output))
                                {
                                    if (TextUtils.isEmpty(output))
                                    {
                                        lastJson = new JSONObject();
                                    } else
                                    {
                                        lastJson = new JSONObject(StatUtils.gunzipBase64(output));
                                    }
                                }

                                String newtext = StatUtils.gunzipBase64(line);
                                if (!newtext.equals("{}"))
                                {
                                    JSONObject data = new JSONObject(newtext);
                                    ++mergedCount;
                                    boolean isMerge = mergeJsonObjects(data, lastJson);
                                    if (isMerge)
                                    {
                                        String base64Data = StatUtils.base64Gzip(lastJson.toString());
                                        lines.set(lines.size() - 1, base64Data);
                                        lastLine = base64Data;
                                    } else
                                    {
                                        lines.add(line);
                                        lastLine = line;
                                        lastJson = data;
                                    }
                                }
                            }
                        }
                    } catch (Exception ex)
                    {
                        if (QHStatAgent.isLoggingEnabled())
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            StatUtils.logDebug("QHFile", "完成合并数据");
            message = joinLines(lines, "\n");
        } catch (Exception ex)
        {
            ex.printStackTrace();
            StatUtils.logDebug("QHFile", ex.toString());
        }

        StatUtils.logDebug("QHFile", "设置目标文件内容为:" + message);
        // The target is written before the source is removed, so stopping between the two steps
        // leaves the data in both files rather than in neither.
        FileUtils.writeText(targetPath, message);
        FileUtils.removeFile(sourcePath);
    }

    /**
     * Moves data down the chain from data files to the report file to the backup file, creating
     * missing parent directories and the backup file. It returns false when a path is unset, or
     * when free space is at or under the minimum, in which case the data files, backup and report
     * are deleted. L5 data moves on every call, and other levels move once their upload interval
     * has passed. The backup is deleted if it grows past SdkConfig.getMaxBackupSize().
     */
    private boolean prepareFiles()
    {
        if (QHStatAgent.isLoggingEnabled())
        {
            Log.i("QHFile", "check report file");
        }

        if (TextUtils.isEmpty(dataPath))
        {
            return false;
        }
        // Parent directories are made first so the later copy, append and createNewFile calls have
        // somewhere to write.
        File sFile = new File(dataPath);
        File sdir = sFile.getParentFile();
        if(!sdir.exists())
        {
            sdir.mkdirs();
        }

        if (TextUtils.isEmpty(backupPath))
        {
            return false;
        }
        File dFile = new File(backupPath);
        File ddir = dFile.getParentFile();
        if(!ddir.exists())
        {
            ddir.mkdirs();
        }

        if (TextUtils.isEmpty(reportPath))
        {
            return false;
        }
        File rFile = new File(reportPath);
        File rdir = rFile.getParentFile();
        if(!rdir.exists())
        {
            rdir.mkdirs();
        }

        /* 检查可用存储空间 */
        long availSize = FileUtils.getAvailableSpace();
        if (availSize <= SdkConfig.getMinStorageSize())
        {
            // Under low space all stored data is discarded, unsent backup lines included.
            List reports = this.listReportFiles();

            Iterator iterator = reports.iterator();

            while (iterator.hasNext())
            {
                String fileName = (String) iterator.next();
                File file = new File(fileName);
                file.delete();
            }

            dFile.delete();
            rFile.delete();

            return false;
        }

        if (!dFile.exists())
        {
            try
            {
                dFile.createNewFile();
            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        // An L5 file of at least 35 bytes is appended to an existing report file, or copied to a
        // new one, and then removed; a smaller file stays in place for further writes.
        if (sFile.exists() && rFile.exists() && sFile.length() >= 35L)
        {
            if (QHStatAgent.isLoggingEnabled())
            {
                Log.i("QHFile", "log report merge");
            }
            FileUtils.appendFile(sFile.getAbsolutePath(), rFile.getAbsolutePath());
            FileUtils.removeFile(sFile.getAbsolutePath());
        } else if (sFile.exists() && sFile.length() >= 35)
        {
            if (QHStatAgent.isLoggingEnabled())
            {
                Log.i("QHFile", "log copy to report");
            }

            FileUtils.copyFile(sFile.getAbsolutePath(), rFile.getAbsolutePath());
            FileUtils.removeFile(sFile.getAbsolutePath());
        }

        try
        {
            /* 根据设置的等级合并相关log */
            List levels = this.listUploadLevels();
            Iterator iterator1 = levels.iterator();

            while (iterator1.hasNext())
            {
                QHStatAgent.DataUploadLevel level = ((QHStatAgent.DataUploadLevel) iterator1.next());
                // L5 was already moved above. The other levels move only once
                // DateRecord.isIntervalElapsed says their interval has passed.
                if (level == QHStatAgent.DataUploadLevel.L5)
                {
                    continue;
                }
                // The interval comes from StatUtils.getUploadLimit. The date is saved at the end
                // whenever the interval has passed, even if the file was too small to move, so the
                // next check counts from now.
                long duration = StatUtils.getUploadLimit(SdkConfig.getAppContext(), level);
                boolean shouldMerge = DateRecord.isIntervalElapsed(SdkConfig.getAppContext(), level.name(), duration);

                StatUtils.logDebug(tag, "Level:" + level.name() + ",Interval:" + duration + ",IsMerge:" + shouldMerge);
                if (!shouldMerge)
                {
                    continue;
                }

                File levelSourceFile = new File(this.getFilePathForLevel(level));
                if (levelSourceFile.exists() && rFile.exists() && levelSourceFile.length() >= 35L)
                {
                    if (QHStatAgent.isLoggingEnabled())
                    {
                        Log.i("QHFile", "log report merge:" + level.name());
                    }
                    FileUtils.appendFile(levelSourceFile.getAbsolutePath(), rFile.getAbsolutePath());
                    FileUtils.removeFile(levelSourceFile.getAbsolutePath());
                } else if (levelSourceFile.exists() && levelSourceFile.length() >= 35)
                {
                    if (QHStatAgent.isLoggingEnabled())
                    {
                        Log.i("QHFile", "log copy to report");
                    }

                    FileUtils.copyFile(levelSourceFile.getAbsolutePath(), rFile.getAbsolutePath());
                    FileUtils.removeFile(levelSourceFile.getAbsolutePath());
                }

                DateRecord.saveDate(SdkConfig.getAppContext(), level.name());
            }
        } catch (Exception ex)
        {
            // A failure in the level loop is reported when feedback bit 2 is set and is otherwise
            // ignored, so the report-to-backup step below still runs.
            try
            {
                if (StatUtils.isBitSet(SdkConfig.getFeedback(SdkConfig.getAppContext()), 2))
                {
                    QHStatAgent.onError(SdkConfig.getAppContext(), StatUtils.getStackTraceString(ex), "dcsdk");
                }
            } catch (Exception ignored)
            {
            }
        }

        // The report is merged into an existing backup through mergeFileInto, which also deletes
        // the report; when no backup file exists, for instance because createNewFile failed, the
        // report is copied and removed instead.
        if (rFile.exists() && dFile.exists() && rFile.length() >= 35L)
        {
            if (QHStatAgent.isLoggingEnabled())
            {
                Log.i("QHFile", "report backup merge");
            }
            mergeFileInto(rFile.getAbsolutePath(), dFile.getAbsolutePath());
        } else if (rFile.exists() && rFile.length() >= 35)
        {
            if (QHStatAgent.isLoggingEnabled())
            {
                Log.i("QHFile", "log copy to backup");
            }

            FileUtils.copyFile(rFile.getAbsolutePath(), dFile.getAbsolutePath());
            FileUtils.removeFile(rFile.getAbsolutePath());
        }

        // An oversized backup is dropped whole, unsent lines included.
        if (dFile.length() > SdkConfig.getMaxBackupSize())
        {
            dFile.delete();
        }

        return true;
    }

    /**
     * Removes every copy of the given line from the backup file. A line that is not found is
     * reported when feedback bit 2 is set, and the file is rewritten either way.
     */
    @Override
    public void deleteLine(Context context, String line)
    {
        boolean held = false;
        try
        {
            semaphore.acquire();
            held = true;
            // The added newline lets the last line match the "line\n" pattern too. For
            // example, "A\nB" becomes "A\nB\n", and removing "B" leaves "A\n".
            String backupText = FileUtils.readFile(backupPath) + "\n";
            if (!backupText.contains(line + "\n") && StatUtils.isBitSet(SdkConfig.getFeedback(context), 2))
            {
                QHStatAgent.onError(context, "removeBackupBackage: data not found in file content\n\tat QHFile", "dcsdk");
            }

            // Removing "B" from "A\nB\nB\nC\n" gives "A\nC\n". The second replace catches a copy
            // with no newline after it, and the last one turns each "\n\n" into "\n" so blank
            // lines do not pile up.
            String remaining = backupText.replace(line + "\n", "").replace(line, "").replace("\n\n", "\n");
            FileUtils.writeText(backupPath, remaining);
        } catch (InterruptedException ex)
        {
            ex.printStackTrace();
        } finally
        {
            if (held)
            {
                semaphore.release();
            }

        }

    }

    /**
     * Stores a header for this level's data. Type 1 adds a line holding the header and type, then
     * an empty-object line, so that event keeps its own line and later saves go into the fresh
     * object. For other types, the header goes into the current object when it has none, or onto a
     * new line when it already has one, so each object holds one header. A type of 0 or less is
     * not stored.
     */
    @Override
    public synchronized void saveEvent(Context context, JSONObject header, long type, QHStatAgent.DataUploadLevel level)
    {
        boolean held = false;
        try
        {
            semaphore.acquire();
            held = true;

            /* do save data */
            String filePath = getFilePathForLevel(level);
            if (type == 1L)
            {
                JSONObject jsonData = new JSONObject();

                try
                {
                    jsonData.put("header", header);
                    jsonData.put("type", type);
                } catch (JSONException jsonEx)
                {
                    jsonEx.printStackTrace();
                }

                this.appendToLevelFile(context, jsonData, level);
                this.appendToLevelFile(context, new JSONObject(), level);
            } else
            {
                JSONObject dataJson = readJsonFile(filePath);

                try
                {
                    if (dataJson.has("header"))
                    {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("header", header);
                        if (type > 0L)
                        {
                            jsonData.put("type", type);
                        }

                        this.appendToLevelFile(context, jsonData, level);
                    } else
                    {
                        dataJson.put("header", header);
                        if (type > 0L)
                        {
                            dataJson.put("type", type);
                        }

                        writeJsonFile(filePath, dataJson);
                    }
                } catch (JSONException jsonEx)
                {
                    jsonEx.printStackTrace();
                    StatUtils.logDebug("QHFile", jsonEx.toString());
                }
            }
        } catch (Exception ex)
        {
            if (StatUtils.isBitSet(SdkConfig.getFeedback(context), 2))
            {
                QHStatAgent.onError(context, StatUtils.getStackTraceString(ex), "dcsdk");
            }

            ex.printStackTrace();
        } finally
        {
            if (held)
            {
                semaphore.release();
            }

        }

    }

    /**
     * Lists the L5 data file and each file in the same directory whose path starts with dataPath
     * and contains "_", such as the level files from getFilePathForLevel. Paths are compared in
     * lower case, so letter case in the encoded name does not matter; listFiles gives null for a
     * missing or unreadable directory, and the list is then empty.
     */
    protected List listReportFiles()
    {
        List list = new ArrayList();
        File dir = (new File(dataPath)).getParentFile();
        File[] files = dir.listFiles();
        if (null == files)
        {
            return list;
        }

        for (File f : files)
        {
            String fileName = f.getAbsolutePath();
            fileName = fileName.toLowerCase();
            if (f.isFile() && (fileName.equalsIgnoreCase(dataPath) || fileName.startsWith(dataPath.toLowerCase()) && fileName.contains("_")))
            {
                list.add(f.getAbsolutePath());
            }
        }

        return list;
    }

    /**
     * Maps each file from listReportFiles back to its upload level, in the order the directory
     * listing returned them.
     */
    protected List listUploadLevels()
    {
        List list = new ArrayList();
        List files = this.listReportFiles();
        Iterator iterator = files.iterator();

        while (iterator.hasNext())
        {
            String fileName = (String) iterator.next();

            try
            {
                // The level is the text after dataPath + "_", and the file at dataPath itself is
                // the L5 file. A name that is not a DataUploadLevel makes valueOf throw; it is
                // reported and skipped.
                String[] parts = fileName.substring(dataPath.length()).split("_");
                // For example, ".../data/<encoded>_X" leaves "_X", which splits into "" and "X",
                // while dataPath itself leaves "", which splits into one element and so maps to
                // L5.
                if (parts.length == 1)
                {
                    list.add(QHStatAgent.DataUploadLevel.L5);
                } else
                {
                    list.add(QHStatAgent.DataUploadLevel.valueOf(parts[1]));
                }
            } catch (Exception ex)
            {
                if (StatUtils.isBitSet(SdkConfig.getFeedback(SdkConfig.getAppContext()), 2))
                {
                    QHStatAgent.onError(SdkConfig.getAppContext(), StatUtils.getStackTraceString(ex), "dcsdk");
                }
            }
        }

        return list;
    }

    /**
     * Removes each header field whose ReportLevel index is not enabled: "bo" goes unless index 3
     * is enabled, and "mo" goes unless index 0 is. An object without a header is left as it is,
     * and only the object passed in is changed.
     */
    public void stripHeaderFields(JSONObject json, ReportLevel level) throws JSONException
    {
        if (json.has("header"))
        {
            JSONObject header = json.getJSONObject("header");
            if (!level.isEnabled(3))
            {
                header.remove("bo");
            }

            if (!level.isEnabled(4))
            {
                header.remove("br");
            }

            if (!level.isEnabled(2))
            {
                header.remove("co");
            }

            if (!level.isEnabled(13))
            {
                header.remove("cp");
            }

            if (!level.isEnabled(9))
            {
                header.remove("im");
            }

            if (!level.isEnabled(6))
            {
                header.remove("u");
            }

            if (!level.isEnabled(10))
            {
                header.remove("la");
            }

            if (!level.isEnabled(15))
            {
                header.remove("lt");
            }

            if (!level.isEnabled(14))
            {
                header.remove("lo");
            }

            if (!level.isEnabled(7))
            {
                header.remove("ma");
            }

            if (!level.isEnabled(5))
            {
                header.remove("mf");
            }

            if (!level.isEnabled(0))
            {
                header.remove("mo");
            }

            if (!level.isEnabled(1))
            {
                header.remove("op");
            }

            if (!level.isEnabled(8))
            {
                header.remove("tag");
            }
        }

    }

    /**
     * Applies stripHeaderFields to the current object of each data file and rewrites the file;
     * headers on earlier lines, and those in the report and backup files, keep their fields. The
     * first failure ends the loop, leaving the remaining files unchanged.
     */
    @Override
    public void setConfig(Context context, ReportLevel level)
    {
        boolean held = false;
        try
        {
            semaphore.acquire();
            held = true;

            List files = this.listReportFiles();
            Iterator iterator = files.iterator();

            while (iterator.hasNext())
            {
                String filePath = (String) iterator.next();
                JSONObject dataJson = readJsonFile(filePath);
                this.stripHeaderFields(dataJson, level);
                writeJsonFile(filePath, dataJson);
            }
        } catch (Exception ex)
        {
            if (StatUtils.isBitSet(SdkConfig.getFeedback(context), 2))
            {
                QHStatAgent.onError(context, StatUtils.getStackTraceString(ex), "dcsdk");
            }

            ex.printStackTrace();
        } finally
        {
            if (held)
            {
                semaphore.release();
            }

        }

    }

    /**
     * Removes recordType from the current object of each data file. A file is rewritten only when the
     * key was there, and earlier lines are not searched.
     */
    @Override
    public void markUploaded(Context context, String recordType)
    {
        boolean held = false;
        try
        {
            semaphore.acquire();
            held = true;

            // A failure on one file ends the loop, so the files after it keep the key.
            List files = this.listReportFiles();
            Iterator iterator = files.iterator();

            while (iterator.hasNext())
            {
                String filePath = (String) iterator.next();
                JSONObject dataJson = readJsonFile(filePath);
                if (dataJson.has(recordType))
                {
                    dataJson.remove(recordType);
                    writeJsonFile(filePath, dataJson);
                }
            }
        } catch (Exception ex)
        {
            if (StatUtils.isBitSet(SdkConfig.getFeedback(context), 2))
            {
                QHStatAgent.onError(context, StatUtils.getStackTraceString(ex), "dcsdk");
            }

            ex.printStackTrace();
        } finally
        {
            if (held)
            {
                semaphore.release();
            }

        }

    }
}
