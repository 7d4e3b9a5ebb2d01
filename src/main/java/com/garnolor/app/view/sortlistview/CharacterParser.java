package com.garnolor.app.view.sortlistview;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a Chinese city name into pinyin ("杭州" → "hangzhou"). Characters of common city and
 * place names come from a table with their place-name reading (长沙 chang, 重庆 chong, 厦门 xia,
 * 六安 lu); any other level-1 GB2312 character gives just its initial letter, found from the
 * GB2312 pinyin-order boundaries. Letters and digits pass through in lower case; anything else is
 * dropped.
 */
public class CharacterParser {

	/** Character followed by its pinyin, entries separated by spaces. */
	private static final String TABLE = "北bei 京jing 上shang 海hai 天tian 津jin 重chong 庆qing "
			+ "杭hang 州zhou 南nan 宁ning 波bo 苏su 绍shao 兴xing 千qian 岛dao 湖hu 淳chun 安an "
			+ "温wen 嘉jia 金jin 华hua 衢qu 舟zhou 山shan 台tai 丽li 水shui 义yi 乌wu 桐tong 庐lu "
			+ "建jian 德de 临lin 富fu 阳yang 余yu 萧xiao 无wu 锡xi 常chang 镇zhen 江jiang 扬yang "
			+ "泰tai 徐xu 连lian 云yun 港gang 淮huai 盐yan 宿su 合he 肥fei 黄huang 芜wu 蚌beng 埠bu "
			+ "马ma 鞍an 铜tong 池chi 宣xuan 城cheng 滁chu 六lu 亳bo 广guang 深shen 圳zhen 珠zhu "
			+ "汕shan 头tou 佛fo 东dong 莞guan 中zhong 惠hui 厦xia 门men 福fu 泉quan 漳zhang 莆pu "
			+ "田tian 龙long 岩yan 三san 明ming 武wu 夷yi 长chang 沙sha 株zhu 洲zhou 湘xiang 潭tan "
			+ "岳yue 衡heng 张zhang 家jia 界jie 凤feng 凰huang 汉han 宜yi 昌chang 襄xiang 荆jing "
			+ "郑zheng 洛luo 开kai 封feng 西xi 成cheng 都du 绵mian 乐le 峨e 眉mei 九jiu 寨zhai "
			+ "沟gou 贵gui 遵zun 昆kun 大da 理li 香xiang 格ge 里li 拉la 版ban 纳na 双shuang 萨sa "
			+ "鲁lu 木mu 齐qi 兰lan 银yin 川chuan 呼hu 和he 浩hao 特te 包bao 沈shen 哈ha 尔er "
			+ "滨bin 春chun 吉ji 林lin 青qing 济ji 烟yan 威wei 日ri 照zhao 潍wei 坊fang 石shi "
			+ "庄zhuang 秦qin 皇huang 承cheng 太tai 原yuan 平ping 遥yao 口kou 亚ya 桂gui 柳liu "
			+ "朔shuo 景jing 赣gan 婺wu 源yuan 普pu 陀tuo 横heng 店dian 周zhou 同tong 莫mo 干gan "
			+ "雁yan 荡dang 楠nan 溪xi 新xin 诸zhu 暨ji 乡xiang 清qing 奉feng 化hua 象xiang 慈ci "
			+ "瑞rui 永yong 康kang 浦pu 磐pan 仙xian 居ju 玉yu 环huan 岭ling 缙jin 遂sui 松song "
			+ "游you 岱dai 嵊sheng 泗si 浔xun 塘tang 宏hong 村cun 鼓gu 浪lang 屿yu 保bao 定ding "
			+ "邯han 郸dan 邢xing 沧cang 廊lang 唐tang 许xu 商shang 丘qiu 信xin 驻zhu 店dian 漯luo "
			+ "河he 焦jiao 作zuo 鹤he 壁bi 濮pu 峡xia 宝bao 鸡ji 咸xian 渭wei 延yan 榆yu 邵shao "
			+ "怀huai 娄lou 底di 郴chen 益yi 萍ping 抚fu 饶rao 鹰ying 沂yi 枣zao 莱lai 聊liao "
			+ "菏he 泽ze 营ying 淄zi 博bo 辽liao 顺shun 本ben 丹dan 锦jin 葫hu 芦lu 阜fu 盘pan "
			+ "铁tie 朝chao 阿a 克ke 伊yi 喀ka 什shi 梧wu 钦qin 防fang 贺he 百bai 色se 左zuo "
			+ "来lai 宾bin 雄xiong 腾teng 冲chong 敦dun 煌huang 峪yu 关guan 掖ye 酒jiu 市shi "
			+ "县xian 区qu 湾wan 岗gang 坝ba 灵ling 隐yin 雷lei 峰feng 塔ta 宋song "
			+ "徽hui 黔qian 渝yu 沪hu 皖wan 闽min 粤yue 冀ji 豫yu 晋jin 陕shan 甘gan 滇dian 蜀shu "
			+ "藏zang 疆jiang 蒙meng 古gu 黑hei 吐tu 番fan";

	/** Initials of level-1 GB2312 characters, which are stored in pinyin order. */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };
	/** Area-position code of the first character of each initial, then the end of level 1. */
	private static final int[] BOUNDARIES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
			5249, 5590 };

	private static CharacterParser characterParser;

	private final Map<Character, String> pinyins = new HashMap<Character, String>();

	public static synchronized CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	private CharacterParser() {
		for (String entry : TABLE.split(" ")) {
			pinyins.put(entry.charAt(0), entry.substring(1));
		}
	}

	/**
	 * Pinyin of the whole text, without separators. A null text gives "".
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String pinyin = pinyins.get(c);
			if (pinyin != null) {
				buffer.append(pinyin);
			} else if (c < 128) {
				if (Character.isLetterOrDigit(c)) {
					buffer.append(Character.toLowerCase(c));
				}
			} else {
				char initial = getInitial(c);
				if (initial != 0) {
					buffer.append(initial);
				}
			}
		}
		return buffer.toString();
	}

	/** Initial letter of a level-1 GB2312 character, or 0 for any other character. */
	private char getInitial(char c) {
		try {
			byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
			if (bytes.length < 2) {
				return 0;
			}
			int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
			for (int i = 0; i < LETTERS.length; i++) {
				if (code >= BOUNDARIES[i] && code < BOUNDARIES[i + 1]) {
					return LETTERS[i];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
