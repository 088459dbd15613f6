/*
 * A list that keeps its newest elements in an in-memory Vector and, whenever that Vector reaches
 * initCount, serializes it to a new file in a per-list cache directory and starts a new one.
 * cacheIndexList records the first element index of each file plus, as its last entry, the first
 * index of the memory pool, so an element index maps to a segment and a local offset. File
 * segments are read through a small least-recently-used set of size activeCachePoolCount, kept in
 * cachedPoolIndexLL and activeCachePoolMap. Edits to a file segment are serialized back to its
 * file. Segment lookups and boundary updates are done while holding lock.
 */
package com.fr.base.core.list;

import com.fr.base.FRContext;
import com.fr.base.core.util.SerializationUtils;
import com.fr.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

/**
 * 一个List的抽象类，实现中把部分数据序列化到本地文件，在用到的时候再动态加载回来<br/>
 * 目的：精简内存用量.
 * 
 * 
 */
public class FRCacheList extends AbstractList implements Serializable {

    private static final long serialVersionUID = 1L;
    //本地文件夹，存储实际的文件.
    private File cacheDirectory = null;
    //缓存池每次开始缓存的数量
    private int initCount = 800;
    // 内存中缓存池的最大数量,一般为了节省内存,该值为1即可
    private int activeCachePoolCount = 1;
    /** 序列化存储中的LinkedList */
    private java.util.LinkedList cachedPoolIndexLL;

    /**
     * 序列化存储中的HashMap，可避免重复读取同一个文件
     */
    private Map activeCachePoolMap = new HashMap();
    //缓存池文件名前缀
    private String prefix = "Cache";
    //文件列表
    private List cacheFileList = new ArrayList();

    /**
     * With two spilled files of 800 elements each this holds [0, 800, 1600]: file 0 covers 0 to
     * 799, file 1 covers 800 to 1599, and the memory pool starts at 1600.
     */
    private IntList cacheIndexList = new IntList();

    //内存中的列表
    private Vector lastCachePool = new Vector();

    //当前被激活的缓存池索引
    private int activeCachedPoolIndex = -1;
    //同步锁
    private Object lock = new Object();

    public FRCacheList() {
        //默认800
        super();
        cacheIndexList.add(0);//第一个是0，这里index表示范围是cacheIndexList.get(i) <= index < cacheIndexList.get(i+1)
        initCachePoolIndexLL();
    }

    /**
     * 构造函数
     * @param initCount 列表达到此值时将开始缓存在本地文件
     * @param prefix 文件名称前缀
     */
    public FRCacheList(int initCount, String prefix) {
        this.initCount = initCount;
        this.prefix = prefix;
        cacheIndexList.add(0); //第一个是0，这里index表示范围是cacheIndexList.get(i) <= index < cacheIndexList.get(i+1)
        initCachePoolIndexLL();
    }

    public FRCacheList(int initCount, String prefix, int activeCachePoolCount) {
        this.initCount = initCount;
        this.prefix = prefix;
        this.activeCachePoolCount = activeCachePoolCount;
        cacheIndexList.add(0); //第一个是0，这里index表示范围是cacheIndexList.get(i) <= index < cacheIndexList.get(i+1)
        initCachePoolIndexLL();
    }
    
    /**
     * Filling the list with -1 placeholders lets the first loads evict something: removing key -1
     * from activeCachePoolMap does nothing, and the list keeps its length of activeCachePoolCount.
     */
    private void initCachePoolIndexLL() {
        cachedPoolIndexLL = new java.util.LinkedList();
        //初始化值为-1
        for (int i = 0; i < activeCachePoolCount; i++) {
            cachedPoolIndexLL.add(new Integer(-1));
        }
    }

    /**
     * 返回list的长度
     * @return list的长度
     */
    public int size() {
        synchronized (lock) {
            // Last start index plus the memory pool length; with [0, 800, 1600] and 5 pooled
            // elements this gives 1605.
            return cacheIndexList.get(cacheIndexList.size() - 1)
                    + lastCachePool.size();
        }
    }

    /**
     * 将元素添加列表最后
     * @param element 添加对象
     * @return 是否添加成功
     */
    public boolean add(Object element) {
        // The full pool is spilled before the new element is appended; with initCount 800, the
        // 801st add writes elements 0 to 799 to a file and then stores the new element alone in
        // the pool.
        if (lastCachePool.size() >= initCount) {
            try {
                // The name combines the current time and a random number below 1000; the loop
                // appends a growing counter until the name is unused.
                File file = new File(getCacheDirectory(), getPrefix() + "_"
                        + System.currentTimeMillis() + "_"
                        + (int) (Math.random() * 1000));
                int index = 0;
                while (file.exists()) {
                    file = new File(getCacheDirectory(), getPrefix() + "_"
                            + System.currentTimeMillis() + "_"
                            + (int) (Math.random() * 1000) + index);
                    index++;
                }
                // If serialization throws, the warning is logged, the pool is not cleared and the
                // element is still appended, so the pool grows past initCount and stays in memory.
                SerializationUtils.serializable(lastCachePool, file);
                synchronized (lock) {
                    // size() is read before the pool is cleared, so it equals the index the new
                    // memory pool will start at.
                    cacheIndexList.add(size());
                    lastCachePool.clear();
                    file.deleteOnExit();
                    cacheFileList.add(file);
                }
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        lastCachePool.add(element);
        return true;
    }

    /**
     * 替换列表指定位置的元素
     * @param index 索引
     * @param element 新对象
     * @return 原来的对象
     */
    public Object set(int index, Object element) {
        // -2 selects the memory pool and a value of 0 or more a file segment; baseIndex is that
        // segment's start, subtracted to get the local position.
        List list = null;
        int baseIndex = 0;
        int fileIndex;
        synchronized (lock) {
            fileIndex = getCachePoolFileIndex(index);
            if (fileIndex == -2) {
                list = lastCachePool;
                baseIndex = cacheIndexList.get(cacheIndexList.size() - 1);
            } else if (fileIndex >= 0) {
                try {
                    list = getCachePoolFileByFileIndex(fileIndex);
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
                baseIndex = cacheIndexList.get(fileIndex);
            }
        }
        if (list != null) {
            // With [0, 800, 1600], index 850 falls in file 1 with local position 50.
            Object old = list.set(index - baseIndex, element);
            // Only file segments need writing back; the memory pool is changed in place.
            if (fileIndex >= 0) {
                try {
                    writeBack(fileIndex, list);
                } catch (IOException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
            return old;
        }
        // Reached when the index finds no segment or the file could not be loaded.
        return null;
    }

    /**
     * 在指定位置添加对象
     * @param index 索引
     * @param element 添加对象
     */
    public void add(int index, Object element) {
        synchronized (lock) {
            if (index > size() || index < 0) {
                throw new IndexOutOfBoundsException("Index: " + index
                        + ", Size: " + size());
            } else if (index == size()) {
                add(element);
                return;
            }
            int fileIndex = getCachePoolFileIndex(index);
            if (fileIndex == -2) {
                 // An insert into the memory pool moves no boundaries, since the pool is the last
                 // segment.
                 lastCachePool.add(index - cacheIndexList.get(cacheIndexList.size() - 1), element);
            } else if (fileIndex >= 0) {
                try {
                    List list = getCachePoolFileByFileIndex(fileIndex);
                    if (list != null) {
                        list.add(index - cacheIndexList.get(fileIndex), element);
                        writeBack(fileIndex, list);
                        // Inserting into a file's list shifts every later start index, the memory
                        // pool boundary included, up by one.
                        for (int i = fileIndex + 1; i < cacheIndexList.size(); i++) {
                            cacheIndexList.set(i, cacheIndexList.get(i) + 1);
                        }
                    }
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }
    
    /**
     *删除指定位置的对象
     *@param index 索引
     */
    public Object remove(int index) {
        synchronized (lock) {
            // RangeCheck tests only the upper bound; a negative index finds no segment (-1) and
            // reaches the final branch, returning null.
            RangeCheck(index);
            int fileIndex = getCachePoolFileIndex(index);
            if (fileIndex == -2) {
                return lastCachePool.remove(index - cacheIndexList.get(cacheIndexList.size() - 1));
            } else if (fileIndex >= 0) {
                try {
                    List list = getCachePoolFileByFileIndex(fileIndex);
                    if (list == null) {
                        return null;
                    }
                    Object obj = list
                            .remove(index - cacheIndexList.get(fileIndex));
                    writeBack(fileIndex, list);
                    // Every later start index, the memory pool boundary included, moves down by
                    // one. A file emptied this way keeps an empty range that no index matches.
                    for (int i = fileIndex + 1; i < cacheIndexList.size(); i++) {
                        cacheIndexList.set(i, cacheIndexList.get(i) - 1);
                    }
                    return obj;
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    return null;
                }
            } else {
                return null;
            }
        }
    }
    
    /**
     * 获得列表指定索引处的值
     * @param index 索引
     * @return 索引处的值
     */
    public Object get(int index) {
        synchronized (lock) {
            List list = null;
            int baseIndex = 0;
            RangeCheck(index);
            int fileIndex = getCachePoolFileIndex(index);
            if (fileIndex == -2) {
                list = lastCachePool;
                baseIndex = cacheIndexList.get(cacheIndexList.size() - 1);
            } else if (fileIndex >= 0) {
                try {
                    list = getCachePoolFileByFileIndex(fileIndex);
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
                baseIndex = cacheIndexList.get(fileIndex);
            }
            if (list != null) {
                return list.get(index - baseIndex);
            }
            return null;
        }
    }

    /**
     * Returns -2 for the memory pool, otherwise the file segment number, or -1 when no segment
     * contains the index.
     */
    private int getCachePoolFileIndex(int index) {
        if (index >= cacheIndexList.get(cacheIndexList.size() - 1)) {
            return -2;
        } else {
            return getCachedPoolIndexByElementIndex(index);
        }
    }

    private List getCachePoolFileByFileIndex(int index) throws IOException,
            ClassNotFoundException {
        Integer fileIndex = new Integer(index);
        // Passing an Integer calls remove(Object), which reports whether the index was cached,
        // rather than removing by position.
        if (cachedPoolIndexLL.remove(fileIndex)) {
            cachedPoolIndexLL.add(fileIndex);
            return (Vector) activeCachePoolMap.get(fileIndex);
        } else {
            Vector list = (Vector) SerializationUtils
                    .deserializable((File) cacheFileList.get(index));
            // If the file gives null, nothing is evicted, so the list of recently used files
            // keeps its length.
            if (list != null) {
                // With activeCachePoolCount 1: the list starts as [-1]; loading file 0 evicts the
                // placeholder and gives [0]; loading file 1 then drops file 0 from the map and
                // gives [1].
                activeCachePoolMap.remove(cachedPoolIndexLL.removeFirst());//将多余的从序列化Map剔除
                cachedPoolIndexLL.add(fileIndex);
                activeCachePoolMap.put(fileIndex, list);
            }
            return list;
        }
    }

    /**
     * Writes a file's changed list back to its file, so the change outlives the list's eviction
     * from memory.
     */
    private void writeBack(int fileIndex, List list) throws IOException {
        // The cached Vector was already changed in place, so this keeps the file matching it once
        // the Vector is evicted and later reloaded.
        SerializationUtils.serializable(list, (File) cacheFileList.get(fileIndex));
    }

    /**
     * 清空列表
     */
    public void clear() {
        // Returns the list to its freshly built state; deleting the directory and nulling the
        // field makes the next spill create a new directory.
        lastCachePool.clear();
        cacheFileList.clear();
        cacheIndexList.clear();
        cacheIndexList.add(0);
        activeCachedPoolIndex = -1;
        activeCachePoolMap.clear();
        initCachePoolIndexLL();
        if (cacheDirectory != null) {
            Utils.deleteFile(cacheDirectory);
            cacheDirectory = null;
        }
    }

    /**
     * 获取缓存文件名称前缀
     * @return 返回缓存文件名前缀
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * 设置缓存文件名称前缀
     * @param prefix 前缀
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    private int getCachedPoolIndexByElementIndex(int index) {
        // Scans consecutive pairs of start indexes; with [0, 800, 1600], index 1200 matches the
        // pair at position 1. The memory pool range is excluded because the loop stops before the
        // last entry.
        for (int i = 0; i < cacheIndexList.size() - 1; i++) {
            if (index >= cacheIndexList.get(i)
                    && index < cacheIndexList.get(i + 1)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Created lazily on the first spill, under the cache manager's directory, with the same
     * time-and-random naming and counter retry as the spill files.
     */
    private File getCacheDirectory() {
        if (cacheDirectory == null) {
            cacheDirectory = new File(FRContext.getCacheManager()
                    .getCacheDirectory(), "DATA_" + System.currentTimeMillis()
                    + "_" + (int) (Math.random() * 1000));
            int index = 0;
            while (cacheDirectory.exists()) {
                cacheDirectory = new File(FRContext.getCacheManager()
                        .getCacheDirectory(), "DATA_"
                        + System.currentTimeMillis() + "_"
                        + (int) (Math.random() * 1000) + index);
                index++;
            }
            Utils.mkdirs(cacheDirectory);
            cacheDirectory.deleteOnExit();
        }
        return cacheDirectory;
    }

    /**
     * 打印出内存中的缓存数据的hashCode
     * @return hashCode
     */
    public String toString() {
        return "FRCacheList" + this.hashCode();
    }

    private void RangeCheck(int index) {
        if (index >= size())
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
                    + size());
    }

    /**
     * Deletes the cache directory when the list is garbage collected, in addition to the
     * deleteOnExit marks set on the directory and files.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (cacheDirectory != null) {
            Utils.deleteFile(cacheDirectory);
        }
    }
}
