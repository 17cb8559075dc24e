package com.yunos.tvhelper.ui.hotmovie.data;

public class ProgramDO {

    /**
     * showId : 0c456892657d12fc564c7f5ff977662d
     * id : 2cb6cdf2c44ac3c01e13b344fc8a7f0c
     * from : 7
     * name : 大竹子与鸟博士——怪兽奶酪的诅咒
     * mark : 2cb6cdf2c44ac3c01e13b344fc8a7f0c
     * score : 7.2
     * pubtime : 2006_5_1_0_0_0_0
     * isPrevue : false
     * description : 以前在职场打拼的大竹子，如今回到幼儿园做了保育老师，她琐碎的生活中原来还
     * 隐藏着一段鸟博士要寻找三座奇幻宫殿的神奇旅程·探险、遭遇危机、艰苦跋涉、克服困难等等，
     * 在对付怪兽的战斗中瞬息万变，一旦失败，大家都得变成奶酪！
     * cats : 喜剧,科幻,冒险
     * chargeType : 2
     */

    public String showId;
    public String id;
    public int from;
    public String name;
    public String mark;
    public String score;
    /**
     * pubtime joins its parts with underscores, e.g. 2006_5_1_0_0_0_0, so it needs custom parsing.
     */
    public String pubtime;
    public String picUrl;
    public String director;
    public String actor;
    public boolean isPrevue;
    public String description;
    /**
     * cats is one comma-separated string, e.g. 喜剧,科幻,冒险; split before use.
     */
    public String cats;
    public int chargeType;
    public String picHorizontal;
}
