package unnamed;

// Fixed label arrays: the emotion names in the order of /emotions.png, and the tab labels of the message pages.
public final class Labels {
    public static final String[] emotionCodes = {
            "[呵呵]", "[嘻嘻]", "[哈哈]", "[爱你]", "[晕]", "[泪]", "[馋嘴]", "[抓狂]", "[哼]", "[可爱]",
            "[怒]", "[汗]", "[困]", "[害羞]", "[睡觉]", "[钱]", "[偷笑]", "[酷]", "[衰]", "[吃惊]",
            "[闭嘴]", "[鄙视]", "[挖鼻屎]", "[花心]", "[鼓掌]", "[失望]", "[思考]", "[生病]", "[亲亲]", "[怒骂]",
            "[太开心]", "[懒得理你]", "[右哼哼]", "[左哼哼]", "[嘘]", "[委屈]", "[吐]", "[可怜]", "[打哈气]", "[做鬼脸]",
            "[握手]", "[耶]", "[good]", "[弱]", "[不要]", "[ok]", "[赞]", "[来]", "[蛋糕]", "[心]",
            "[伤心]", "[猪头]", "[咖啡]", "[话筒]", "[月亮]", "[太阳]", "[干杯]", "[萌]", "[礼物]", "[互粉]",
            "[蜡烛]", "[绿丝带]", "[沙尘暴]", "[钟]", "[自行车]", "[围脖]", "[照相机]", "[浮云]", "[给力]", "[神马]",
            "[织]", "[兔子]", "[熊猫]", "[奥特曼]", "[囧]", "[威武]", "[喜]", "[音乐]", "[下雨]", "[风扇]",
            "[飞机]", "[微风]", "[雪]", "[帅]", "[黑线]", "[阴险]", "[书呆子]", "[感冒]", "[拜拜]", "[疑问]",
            "[哈欠]", "[挤眼]", "[憧憬]", "[愤怒]", "[落叶]", "[足球]", "[红牌]", "[黄牌]", "[雷锋]", "[国旗]",
            "[奥运]"
    };

    public static final String[] emotionLabels = emotionCodes;

    public static final String[] texts = emotionCodes;

    public static final String[] homeTitle = {"@我的", "评论", "私信", "通知"};

    public static final String[] softKeyLabels = homeTitle;

    public static final String[] menuLabel = homeTitle;
}
