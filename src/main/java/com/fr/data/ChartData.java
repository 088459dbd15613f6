package com.fr.data;

import com.fr.base.XMLable;

/**
 * The data of a chart: category labels, series labels and one value per series and category.
 */
public interface ChartData extends XMLable {

    int getCategoryLabelCount();

    Object getCategoryLabel(int categoryIndex);

    int getSeriesCount();

    Object getSeriesLabel(int seriesIndex);

    /**
     * series and category are zero-based, below getSeriesCount and getCategoryLabelCount.
     */
    Number getValueAt(int series, int category);
}
