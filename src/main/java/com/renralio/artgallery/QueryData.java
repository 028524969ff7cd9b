/*
 * Holds one quiz entry: question, answer, wiki, uri, affiliate and picture strings plus an integer
 * sort key, all set once in the constructor and read through getters. compareTo orders entries by
 * ascending sort key, so sorting a list puts the lowest key first.
 */
package com.renralio.artgallery;

public class QueryData implements Comparable<QueryData>{

    private String  query_answer;
    private String  query_wiki;
    private String  query_question;
    private String  query_uri;
    private String  query_affiliate;
    private String  query_pic;
    private int     query_sort;

    public QueryData(int sort, String question, String answer,
            String wiki, String uri, String affiliate, String pic) {
        query_sort     = sort;
        query_question = question;
        query_answer   = answer;
        query_wiki     = wiki;
        query_uri      = uri;
        query_pic      = pic;
        query_affiliate = affiliate;
    }

    public int getSort() {
        return query_sort;
    }

    public String getQuestion() {
        return query_question;
    }

    public String getAnswer() {
        return query_answer;
    }

    public String getWiki() {
        return query_wiki;
    }

    public String getUri() {
        return query_uri;
    }

    public String getPic() {
        return query_pic;
    }

    public String getAffiliate() {
        return query_affiliate;
    }
    

    @Override
    public int compareTo(QueryData comparequiz) {
        // Used for sorting in ascending order of sort
        int compare = comparequiz.getSort();
        // Compares directly instead of subtracting, so keys of opposite sign cannot overflow; e.g.
        // sort 3 against 7 gives -1, and equal keys give 0.
        if (this.query_sort < compare)
                return -1;
        else if (this.query_sort > compare)
                return 1;
        else
                return 0;
    }

}
