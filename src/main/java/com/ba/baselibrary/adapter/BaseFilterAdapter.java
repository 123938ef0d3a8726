/*
 * Adds text filtering to a recycler adapter. The constructor copies the given items into
 * originalList. filterData refills the shown list from that copy by matching the query against
 * each IFilterModel's main text and then its extra texts, either as a substring or by pinyin
 * prefix. filterDataNotify runs that on the main thread and reports to an observer. onRefreshAll
 * works the other way, making the shown list the new full copy.
 */
package com.ba.baselibrary.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.ba.baselibrary.bean.IFilterModel;
import com.ba.baselibrary.widget.sortlist.PinyinHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFilterAdapter<ViewHolder extends RecyclerView.ViewHolder> extends BaseRecyclerAdapter<ViewHolder> {
    /**
     * Full item set; the inherited list holds only the items that match filterText.
     */
    List originalList;
    String filterText;
    PinyinHelper pinyinHelper;

    /**
     * 保存一份完整数据，过滤时从中取出
     */
    public BaseFilterAdapter(Context context, List list) {
        super(context, list);
        originalList = new ArrayList();
        originalList.addAll(list);
        pinyinHelper = PinyinHelper.getInstance();
    }

    /**
     * 数据 抽取公共规则
     *
     * @param filterText
     */
    protected void filterData(String filterText) {
        this.filterText = filterText;
        // The shown list is cleared and refilled in place, so anyone holding it through getList
        // sees the result.
        list.clear();

        // An empty or null query shows every item again.
        if (TextUtils.isEmpty(filterText)) {
            list.addAll(originalList);
        } else {
            for (Object item : originalList) {
                // When the query is non-empty, items that are not IFilterModel are dropped.
                if (item instanceof IFilterModel) {
                    IFilterModel filterModel = (IFilterModel) item;
                    // Clears any extra-text match left from an earlier run, so -1 means the main
                    // text matched or nothing did.
                    filterModel.setExtendFilterResult("", -1);
                    String filterText_ = filterModel.getFilterText_();
                    // Example: with query "ab" and main text "xabc", indexOf returns 1, so the
                    // item is kept and the extra texts are not checked.
                    if (filterText_.indexOf(filterText) == -1 && !(pinyinHelper.toPinyin(filterText_)).startsWith(filterText)) {
                        // 主文本未匹配，继续匹配扩展文本
                        String[] extendFilterTexts_ = filterModel.getExtendFilterTexts_();
                        // Only the first matching extra text is recorded, with its index, and the
                        // break keeps the item from being added more than once.
                        for (int i = 0; i < extendFilterTexts_.length; i++) {
                            String extendFilterText = extendFilterTexts_[i];
                            // Empty extra texts are skipped.
                            if (!TextUtils.isEmpty(extendFilterText) && (extendFilterText.indexOf(filterText) != -1 || (pinyinHelper.toPinyin(extendFilterText)).startsWith(filterText))) {
                                list.add(item);
                                filterModel.setExtendFilterResult(extendFilterText, i);
                                break;
                            }
                        }

                    } else {
                        list.add(item);
                    }
                }
            }
        }
    }

    /**
     * 用于外部监测 索引改变
     *
     * @param text
     * @param observer
     */
    public void filterDataNotify(String text, SingleObserver observer) {
        // Filtering changes list on the main thread, where the RecyclerView reads it, and does not
        // notify the adapter. The observer receives the text on the main thread.
        Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                filterData(text);
                emitter.onSuccess(text);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }


    /**
     * Takes the shown list as the new full set, so after a filter the full set becomes just the
     * matching items.
     */
    public void onRefreshAll() {
        originalList.clear();
        originalList.addAll(list);
        notifyDataSetChanged();
    }

    public String getFilterText() {
        return filterText;
    }

    /**
     * Returns the internal copy itself, so changes made to it affect later filters.
     */
    public List getAllList() {
        return originalList;
    }
}
