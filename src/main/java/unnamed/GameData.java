package unnamed;

/**
 * The item and skill tables. Gear (Equipment kind 0, Item type 0) uses gearTexts, gearInfo and
 * gearBonuses; stackables (kind 1, Item type 1: potions, the scroll, quest items, gems) use
 * stackTexts, stackInfo and stackBonuses; skills (Item type 2) use skillTexts, skillStats and
 * skillBonuses.
 * Bonus rows hold 12 stats: 0 HP, 1 max HP, 2 MP, 3 max MP, 4 attack, 5 defence, 6 crit %.
 */
public class GameData {
    // Gear texts: name, description, type text (first char: weapon type digit, '0' for other gear).
    public static String[][] gearTexts = {
        {"Kiếm gỗ", "Thanh kiếm gỗ dùng để luyện tập.", "0 Kiếm"}, // 0
        {"Kiếm sắt", "Thanh kiếm sắt của lính gác.", "0 Kiếm"}, // 1
        {"Đao thép", "Thanh đao thép sắc bén.", "1 Đao"}, // 2
        {"Đại đao", "Đại đao nặng, chém rất mạnh.", "1 Đao"}, // 3
        {"Trường thương", "Cây thương dài, đánh xa.", "2 Thương"}, // 4
        {"Long đảm thương", "Thương khắc hình rồng.", "2 Thương"}, // 5
        {"Thiết côn", "Cây côn sắt chắc chắn.", "3 Côn"}, // 6
        {"Bàn long côn", "Côn quấn rồng, uy lực lớn.", "3 Côn"}, // 7
        {"Khai sơn phủ", "Chiếc búa có thể bổ núi.", "4 Phủ"}, // 8
        {"Phá thiên phủ", "Thần phủ phá tan trời đất.", "4 Phủ"}, // 9
        {"Long lân giáp", "Giáp vảy rồng, cực kỳ bền chắc.", "0 Hộ giáp"}, // 10
        {"Huyền thiết giáp", "Giáp rèn từ huyền thiết.", "0 Hộ giáp"}, // 11
        {"Ngân lân giáp", "Giáp vảy bạc sáng loáng.", "0 Hộ giáp"}, // 12
        {"Thiết giáp", "Giáp sắt dày.", "0 Hộ giáp"}, // 13
        {"Đồng giáp", "Giáp đồng nhẹ.", "0 Hộ giáp"}, // 14
        {"Giáp xích", "Giáp đan bằng xích sắt.", "0 Hộ giáp"}, // 15
        {"Giáp da", "Giáp làm từ da thú.", "0 Hộ giáp"}, // 16
        {"Áo bông", "Áo bông dày, đỡ được đòn nhẹ.", "0 Hộ giáp"}, // 17
        {"Áo vải", "Áo vải thô của người mới.", "0 Hộ giáp"}, // 18
        {"Ngọc bội rồng", "Ngọc bội khắc rồng, tăng ma pháp và bạo kích.", "0 Trang sức"}, // 19
        {"Vòng cổ bạc", "Vòng cổ bạc, tăng ma pháp và bạo kích.", "0 Trang sức"}, // 20
        {"Nhẫn bạc", "Nhẫn bạc, tăng ma pháp và bạo kích.", "0 Trang sức"}, // 21
        {"Nhẫn đồng", "Nhẫn đồng đơn sơ.", "0 Trang sức"}, // 22
    };

    // Stackable texts: name, description, extra text (gems "...Thạch": stat letter A-J and three
    // digits, e.g. E005 = stat 4 +5).
    public static String[][] stackTexts = {
        {"Huyết dược", "Hồi phục 50 sinh mạng.", "Dược phẩm"}, // 0
        {"Trung huyết dược", "Hồi phục 150 sinh mạng.", "Dược phẩm"}, // 1
        {"Đại huyết dược", "Hồi phục 400 sinh mạng.", "Dược phẩm"}, // 2
        {"Ma dược", "Hồi phục 30 ma pháp.", "Dược phẩm"}, // 3
        {"Trung ma dược", "Hồi phục 80 ma pháp.", "Dược phẩm"}, // 4
        {"Đại ma dược", "Hồi phục 200 ma pháp.", "Dược phẩm"}, // 5
        {"Truyền tống Quyển", "Dùng để truyền tống đến màn 3.", "Quyển trục"}, // 6
        {"Tiên đan", "Hồi phục 200 sinh mạng và 100 ma pháp.", "Dược phẩm"}, // 7
        {"Thư tín", "Bức thư cần đem giao.", "Vật phẩm nhiệm vụ"}, // 8
        {"Lệnh bài", "Lệnh bài của thôn trưởng.", "Vật phẩm nhiệm vụ"}, // 9
        {"Da thú", "Da của dã thú, dùng để đổi thưởng.", "Vật phẩm nhiệm vụ"}, // 10
        {"Nhất phẩm Hỏa Thạch", "Khảm vào lỗ cấp 1: Công kích +2", "E002"}, // 11
        {"Nhị phẩm Hỏa Thạch", "Khảm vào lỗ cấp 1: Công kích +4", "E004"}, // 12
        {"Tam phẩm Hỏa Thạch", "Khảm vào lỗ cấp 2: Công kích +6", "E006"}, // 13
        {"Tứ phẩm Hỏa Thạch", "Khảm vào lỗ cấp 2: Công kích +9", "E009"}, // 14
        {"Ngũ phẩm Hỏa Thạch", "Khảm vào lỗ cấp 3: Công kích +12", "E012"}, // 15
        {"Lục phẩm Hỏa Thạch", "Khảm vào lỗ cấp 3: Công kích +16", "E016"}, // 16
        {"Thất phẩm Hỏa Thạch", "Khảm vào lỗ cấp 4: Công kích +20", "E020"}, // 17
        {"Bát phẩm Hỏa Thạch", "Khảm vào lỗ cấp 4: Công kích +25", "E025"}, // 18
        {"Nhất phẩm Thổ Thạch", "Khảm vào lỗ cấp 1: Phòng ngự +2", "F002"}, // 19
        {"Nhị phẩm Thổ Thạch", "Khảm vào lỗ cấp 1: Phòng ngự +4", "F004"}, // 20
        {"Tam phẩm Thổ Thạch", "Khảm vào lỗ cấp 2: Phòng ngự +6", "F006"}, // 21
        {"Tứ phẩm Thổ Thạch", "Khảm vào lỗ cấp 2: Phòng ngự +9", "F009"}, // 22
        {"Ngũ phẩm Thổ Thạch", "Khảm vào lỗ cấp 3: Phòng ngự +12", "F012"}, // 23
        {"Lục phẩm Thổ Thạch", "Khảm vào lỗ cấp 3: Phòng ngự +16", "F016"}, // 24
        {"Thất phẩm Thổ Thạch", "Khảm vào lỗ cấp 4: Phòng ngự +20", "F020"}, // 25
        {"Bát phẩm Thổ Thạch", "Khảm vào lỗ cấp 4: Phòng ngự +25", "F025"}, // 26
        {"Nhất phẩm Mộc Thạch", "Khảm vào lỗ cấp 1: Max sinh mạng +10", "B010"}, // 27
        {"Nhị phẩm Mộc Thạch", "Khảm vào lỗ cấp 1: Max sinh mạng +20", "B020"}, // 28
        {"Tam phẩm Mộc Thạch", "Khảm vào lỗ cấp 2: Max sinh mạng +30", "B030"}, // 29
        {"Tứ phẩm Mộc Thạch", "Khảm vào lỗ cấp 2: Max sinh mạng +45", "B045"}, // 30
        {"Ngũ phẩm Mộc Thạch", "Khảm vào lỗ cấp 3: Max sinh mạng +60", "B060"}, // 31
        {"Lục phẩm Mộc Thạch", "Khảm vào lỗ cấp 3: Max sinh mạng +80", "B080"}, // 32
        {"Thất phẩm Mộc Thạch", "Khảm vào lỗ cấp 4: Max sinh mạng +100", "B100"}, // 33
        {"Bát phẩm Mộc Thạch", "Khảm vào lỗ cấp 4: Max sinh mạng +130", "B130"}, // 34
        {"Nhất phẩm Thủy Thạch", "Khảm vào lỗ cấp 1: Max ma pháp +5", "D005"}, // 35
        {"Nhị phẩm Thủy Thạch", "Khảm vào lỗ cấp 1: Max ma pháp +10", "D010"}, // 36
        {"Tam phẩm Thủy Thạch", "Khảm vào lỗ cấp 2: Max ma pháp +15", "D015"}, // 37
        {"Tứ phẩm Thủy Thạch", "Khảm vào lỗ cấp 2: Max ma pháp +22", "D022"}, // 38
        {"Ngũ phẩm Thủy Thạch", "Khảm vào lỗ cấp 3: Max ma pháp +30", "D030"}, // 39
        {"Lục phẩm Thủy Thạch", "Khảm vào lỗ cấp 3: Max ma pháp +40", "D040"}, // 40
        {"Thất phẩm Thủy Thạch", "Khảm vào lỗ cấp 4: Max ma pháp +50", "D050"}, // 41
        {"Bát phẩm Thủy Thạch", "Khảm vào lỗ cấp 4: Max ma pháp +65", "D065"}, // 42
        {"Nhất phẩm Lôi Thạch", "Khảm vào lỗ cấp 1: Bạo kích +1%", "G001"}, // 43
        {"Nhị phẩm Lôi Thạch", "Khảm vào lỗ cấp 1: Bạo kích +1%", "G001"}, // 44
        {"Tam phẩm Lôi Thạch", "Khảm vào lỗ cấp 2: Bạo kích +2%", "G002"}, // 45
        {"Tứ phẩm Lôi Thạch", "Khảm vào lỗ cấp 2: Bạo kích +2%", "G002"}, // 46
        {"Ngũ phẩm Lôi Thạch", "Khảm vào lỗ cấp 3: Bạo kích +3%", "G003"}, // 47
        {"Lục phẩm Lôi Thạch", "Khảm vào lỗ cấp 3: Bạo kích +3%", "G003"}, // 48
        {"Thất phẩm Lôi Thạch", "Khảm vào lỗ cấp 4: Bạo kích +4%", "G004"}, // 49
        {"Bát phẩm Lôi Thạch", "Khảm vào lỗ cấp 4: Bạo kích +5%", "G005"}, // 50
    };

    // Skill texts: name, long name (the list row), detail.
    public static String[][] skillTexts = {
        {"Kiếm pháp", "Kiếm pháp Lv1", "Công kích +3. Cần 3 điểm để lên Lv2."}, // 0
        {"Thiết bì", "Thiết bì Lv1", "Sinh mạng +20, phòng ngự +2. Cần 3 điểm để lên Lv2."}, // 1
        {"Hỏa cầu", "Hỏa cầu Lv1", "Cầu lửa gây 20 sát thương, ma pháp +10. Cần 3 điểm để lên Lv2."}, // 2
        {"Tâm pháp", "Tâm pháp Lv1", "Bạo kích +2%, ma pháp +10. Cần 3 điểm để lên Lv2."}, // 3
        {"Kiếm pháp", "Kiếm pháp Lv2", "Công kích +6. Cần 5 điểm để lên Lv3."}, // 4
        {"Thiết bì", "Thiết bì Lv2", "Sinh mạng +40, phòng ngự +4. Cần 5 điểm để lên Lv3."}, // 5
        {"Hỏa cầu", "Hỏa cầu Lv2", "Cầu lửa gây 35 sát thương, ma pháp +20. Cần 5 điểm để lên Lv3."}, // 6
        {"Tâm pháp", "Tâm pháp Lv2", "Bạo kích +4%, ma pháp +20. Cần 5 điểm để lên Lv3."}, // 7
        {"Kiếm pháp", "Kiếm pháp Lv3", "Công kích +10. Đã đạt cấp cao nhất."}, // 8
        {"Thiết bì", "Thiết bì Lv3", "Sinh mạng +70, phòng ngự +7. Đã đạt cấp cao nhất."}, // 9
        {"Hỏa cầu", "Hỏa cầu Lv3", "Cầu lửa gây 55 sát thương, ma pháp +35. Đã đạt cấp cao nhất."}, // 10
        {"Tâm pháp", "Tâm pháp Lv3", "Bạo kích +7%, ma pháp +35. Đã đạt cấp cao nhất."}, // 11
    };

    // Gear rows: icon frame, price, required level, slot type (0 weapon, 1 armour, 4 jewellery),
    // unused x4, rarity 0-2.
    public static short[][] gearInfo = {
        {0, 100, 1, 0, 0, 0, 0, 0, 0}, // 0 Kiếm gỗ
        {0, 300, 3, 0, 0, 0, 0, 0, 0}, // 1 Kiếm sắt
        {1, 600, 5, 0, 0, 0, 0, 0, 0}, // 2 Đao thép
        {1, 1000, 8, 0, 0, 0, 0, 0, 0}, // 3 Đại đao
        {2, 1600, 11, 0, 0, 0, 0, 0, 1}, // 4 Trường thương
        {2, 2400, 14, 0, 0, 0, 0, 0, 1}, // 5 Long đảm thương
        {3, 3400, 17, 0, 0, 0, 0, 0, 1}, // 6 Thiết côn
        {3, 4800, 20, 0, 0, 0, 0, 0, 2}, // 7 Bàn long côn
        {4, 6500, 24, 0, 0, 0, 0, 0, 2}, // 8 Khai sơn phủ
        {4, 9000, 28, 0, 0, 0, 0, 0, 2}, // 9 Phá thiên phủ
        {5, 8000, 26, 1, 0, 0, 0, 0, 2}, // 10 Long lân giáp
        {5, 7000, 22, 1, 0, 0, 0, 0, 2}, // 11 Huyền thiết giáp
        {5, 5000, 18, 1, 0, 0, 0, 0, 1}, // 12 Ngân lân giáp
        {5, 3500, 15, 1, 0, 0, 0, 0, 1}, // 13 Thiết giáp
        {5, 2400, 12, 1, 0, 0, 0, 0, 1}, // 14 Đồng giáp
        {5, 1500, 9, 1, 0, 0, 0, 0, 0}, // 15 Giáp xích
        {5, 800, 6, 1, 0, 0, 0, 0, 0}, // 16 Giáp da
        {5, 400, 3, 1, 0, 0, 0, 0, 0}, // 17 Áo bông
        {5, 100, 1, 1, 0, 0, 0, 0, 0}, // 18 Áo vải
        {6, 6000, 20, 4, 0, 0, 0, 0, 2}, // 19 Ngọc bội rồng
        {6, 2500, 12, 4, 0, 0, 0, 0, 1}, // 20 Vòng cổ bạc
        {6, 900, 6, 4, 0, 0, 0, 0, 0}, // 21 Nhẫn bạc
        {6, 150, 1, 4, 0, 0, 0, 0, 0}, // 22 Nhẫn đồng
    };

    // Stackable rows: icon frame, price, unused, special (1 = quest item), unused x3, gem socket 0-3.
    public static short[][] stackInfo = {
        {7, 50, 0, 0, 0, 0, 0, 0}, // 0 Huyết dược
        {7, 120, 0, 0, 0, 0, 0, 0}, // 1 Trung huyết dược
        {7, 300, 0, 0, 0, 0, 0, 0}, // 2 Đại huyết dược
        {8, 50, 0, 0, 0, 0, 0, 0}, // 3 Ma dược
        {8, 120, 0, 0, 0, 0, 0, 0}, // 4 Trung ma dược
        {8, 300, 0, 0, 0, 0, 0, 0}, // 5 Đại ma dược
        {10, 200, 0, 0, 0, 0, 0, 0}, // 6 Truyền tống Quyển
        {9, 500, 0, 0, 0, 0, 0, 0}, // 7 Tiên đan
        {11, 10, 0, 1, 0, 0, 0, 0}, // 8 Thư tín
        {11, 10, 0, 1, 0, 0, 0, 0}, // 9 Lệnh bài
        {11, 10, 0, 1, 0, 0, 0, 0}, // 10 Da thú
        {12, 100, 0, 0, 0, 0, 0, 0}, // 11 Nhất phẩm Hỏa Thạch
        {12, 200, 0, 0, 0, 0, 0, 0}, // 12 Nhị phẩm Hỏa Thạch
        {12, 400, 0, 0, 0, 0, 0, 1}, // 13 Tam phẩm Hỏa Thạch
        {12, 600, 0, 0, 0, 0, 0, 1}, // 14 Tứ phẩm Hỏa Thạch
        {12, 1000, 0, 0, 0, 0, 0, 2}, // 15 Ngũ phẩm Hỏa Thạch
        {12, 1500, 0, 0, 0, 0, 0, 2}, // 16 Lục phẩm Hỏa Thạch
        {12, 2500, 0, 0, 0, 0, 0, 3}, // 17 Thất phẩm Hỏa Thạch
        {12, 4000, 0, 0, 0, 0, 0, 3}, // 18 Bát phẩm Hỏa Thạch
        {13, 100, 0, 0, 0, 0, 0, 0}, // 19 Nhất phẩm Thổ Thạch
        {13, 200, 0, 0, 0, 0, 0, 0}, // 20 Nhị phẩm Thổ Thạch
        {13, 400, 0, 0, 0, 0, 0, 1}, // 21 Tam phẩm Thổ Thạch
        {13, 600, 0, 0, 0, 0, 0, 1}, // 22 Tứ phẩm Thổ Thạch
        {13, 1000, 0, 0, 0, 0, 0, 2}, // 23 Ngũ phẩm Thổ Thạch
        {13, 1500, 0, 0, 0, 0, 0, 2}, // 24 Lục phẩm Thổ Thạch
        {13, 2500, 0, 0, 0, 0, 0, 3}, // 25 Thất phẩm Thổ Thạch
        {13, 4000, 0, 0, 0, 0, 0, 3}, // 26 Bát phẩm Thổ Thạch
        {14, 100, 0, 0, 0, 0, 0, 0}, // 27 Nhất phẩm Mộc Thạch
        {14, 200, 0, 0, 0, 0, 0, 0}, // 28 Nhị phẩm Mộc Thạch
        {14, 400, 0, 0, 0, 0, 0, 1}, // 29 Tam phẩm Mộc Thạch
        {14, 600, 0, 0, 0, 0, 0, 1}, // 30 Tứ phẩm Mộc Thạch
        {14, 1000, 0, 0, 0, 0, 0, 2}, // 31 Ngũ phẩm Mộc Thạch
        {14, 1500, 0, 0, 0, 0, 0, 2}, // 32 Lục phẩm Mộc Thạch
        {14, 2500, 0, 0, 0, 0, 0, 3}, // 33 Thất phẩm Mộc Thạch
        {14, 4000, 0, 0, 0, 0, 0, 3}, // 34 Bát phẩm Mộc Thạch
        {15, 100, 0, 0, 0, 0, 0, 0}, // 35 Nhất phẩm Thủy Thạch
        {15, 200, 0, 0, 0, 0, 0, 0}, // 36 Nhị phẩm Thủy Thạch
        {15, 400, 0, 0, 0, 0, 0, 1}, // 37 Tam phẩm Thủy Thạch
        {15, 600, 0, 0, 0, 0, 0, 1}, // 38 Tứ phẩm Thủy Thạch
        {15, 1000, 0, 0, 0, 0, 0, 2}, // 39 Ngũ phẩm Thủy Thạch
        {15, 1500, 0, 0, 0, 0, 0, 2}, // 40 Lục phẩm Thủy Thạch
        {15, 2500, 0, 0, 0, 0, 0, 3}, // 41 Thất phẩm Thủy Thạch
        {15, 4000, 0, 0, 0, 0, 0, 3}, // 42 Bát phẩm Thủy Thạch
        {16, 100, 0, 0, 0, 0, 0, 0}, // 43 Nhất phẩm Lôi Thạch
        {16, 200, 0, 0, 0, 0, 0, 0}, // 44 Nhị phẩm Lôi Thạch
        {16, 400, 0, 0, 0, 0, 0, 1}, // 45 Tam phẩm Lôi Thạch
        {16, 600, 0, 0, 0, 0, 0, 1}, // 46 Tứ phẩm Lôi Thạch
        {16, 1000, 0, 0, 0, 0, 0, 2}, // 47 Ngũ phẩm Lôi Thạch
        {16, 1500, 0, 0, 0, 0, 0, 2}, // 48 Lục phẩm Lôi Thạch
        {16, 2500, 0, 0, 0, 0, 0, 3}, // 49 Thất phẩm Lôi Thạch
        {16, 4000, 0, 0, 0, 0, 0, 3}, // 50 Bát phẩm Lôi Thạch
    };

    // Gear bonuses.
    public static short[][] gearBonuses = {
        {0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0}, // 0
        {0, 0, 0, 0, 9, 0, 1, 0, 0, 0, 0, 0}, // 1
        {0, 0, 0, 0, 14, 0, 1, 0, 0, 0, 0, 0}, // 2
        {0, 0, 0, 0, 20, 0, 2, 0, 0, 0, 0, 0}, // 3
        {0, 0, 0, 0, 27, 0, 2, 0, 0, 0, 0, 0}, // 4
        {0, 0, 0, 0, 35, 0, 3, 0, 0, 0, 0, 0}, // 5
        {0, 0, 0, 0, 44, 0, 3, 0, 0, 0, 0, 0}, // 6
        {0, 0, 0, 0, 54, 0, 4, 0, 0, 0, 0, 0}, // 7
        {0, 0, 0, 0, 65, 0, 5, 0, 0, 0, 0, 0}, // 8
        {0, 0, 0, 0, 80, 0, 6, 0, 0, 0, 0, 0}, // 9
        {0, 300, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0}, // 10
        {0, 240, 0, 0, 0, 34, 0, 0, 0, 0, 0, 0}, // 11
        {0, 190, 0, 0, 0, 28, 0, 0, 0, 0, 0, 0}, // 12
        {0, 150, 0, 0, 0, 23, 0, 0, 0, 0, 0, 0}, // 13
        {0, 110, 0, 0, 0, 18, 0, 0, 0, 0, 0, 0}, // 14
        {0, 80, 0, 0, 0, 14, 0, 0, 0, 0, 0, 0}, // 15
        {0, 50, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0}, // 16
        {0, 30, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0}, // 17
        {0, 10, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0}, // 18
        {0, 100, 0, 80, 0, 0, 6, 0, 0, 0, 0, 0}, // 19
        {0, 0, 0, 45, 0, 0, 4, 0, 0, 0, 0, 0}, // 20
        {0, 0, 0, 25, 0, 0, 2, 0, 0, 0, 0, 0}, // 21
        {0, 0, 0, 10, 0, 0, 1, 0, 0, 0, 0, 0}, // 22
    };

    // Stackable bonuses: potions restore HP (column 0) or MP (column 2), gems add to the weapon they
    // are inlaid in.
    public static short[][] stackBonuses = {
        {50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 0
        {150, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 1
        {400, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 2
        {0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 3
        {0, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 4
        {0, 0, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 5
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 6
        {200, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 7
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 8
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 9
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 10
        {0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0}, // 11
        {0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0}, // 12
        {0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0}, // 13
        {0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0}, // 14
        {0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0}, // 15
        {0, 0, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0}, // 16
        {0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0}, // 17
        {0, 0, 0, 0, 25, 0, 0, 0, 0, 0, 0, 0}, // 18
        {0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0}, // 19
        {0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0}, // 20
        {0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0}, // 21
        {0, 0, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0}, // 22
        {0, 0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0}, // 23
        {0, 0, 0, 0, 0, 16, 0, 0, 0, 0, 0, 0}, // 24
        {0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0}, // 25
        {0, 0, 0, 0, 0, 25, 0, 0, 0, 0, 0, 0}, // 26
        {0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 27
        {0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 28
        {0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 29
        {0, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 30
        {0, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 31
        {0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 32
        {0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 33
        {0, 130, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // 34
        {0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0}, // 35
        {0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0}, // 36
        {0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0}, // 37
        {0, 0, 0, 22, 0, 0, 0, 0, 0, 0, 0, 0}, // 38
        {0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0}, // 39
        {0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0, 0}, // 40
        {0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0}, // 41
        {0, 0, 0, 65, 0, 0, 0, 0, 0, 0, 0, 0}, // 42
        {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0}, // 43
        {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0}, // 44
        {0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 45
        {0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0}, // 46
        {0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0}, // 47
        {0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0}, // 48
        {0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0}, // 49
        {0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0}, // 50
    };

    // Skill bonuses.
    public static short[][] skillBonuses = {
        {0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0}, // 0
        {0, 20, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0}, // 1
        {0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0}, // 2
        {0, 0, 0, 10, 0, 0, 2, 0, 0, 0, 0, 0}, // 3
        {0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0}, // 4
        {0, 40, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0}, // 5
        {0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0}, // 6
        {0, 0, 0, 20, 0, 0, 4, 0, 0, 0, 0, 0}, // 7
        {0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0}, // 8
        {0, 70, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0}, // 9
        {0, 0, 0, 35, 0, 0, 0, 0, 0, 0, 0, 0}, // 10
        {0, 0, 0, 35, 0, 0, 7, 0, 0, 0, 0, 0}, // 11
    };

    // Skill rows: side 0/1, special value (damage), next level's row or -1, unused x3, points to
    // reach the next level.
    public static short[][] skillStats = {
        {0, 0, 4, 0, 0, 0, 3}, // 0 Kiếm pháp Lv1
        {0, 0, 5, 0, 0, 0, 3}, // 1 Thiết bì Lv1
        {1, 20, 6, 0, 0, 0, 3}, // 2 Hỏa cầu Lv1
        {1, 0, 7, 0, 0, 0, 3}, // 3 Tâm pháp Lv1
        {0, 0, 8, 0, 0, 0, 5}, // 4 Kiếm pháp Lv2
        {0, 0, 9, 0, 0, 0, 5}, // 5 Thiết bì Lv2
        {1, 35, 10, 0, 0, 0, 5}, // 6 Hỏa cầu Lv2
        {1, 0, 11, 0, 0, 0, 5}, // 7 Tâm pháp Lv2
        {0, 0, -1, 0, 0, 0, 0}, // 8 Kiếm pháp Lv3
        {0, 0, -1, 0, 0, 0, 0}, // 9 Thiết bì Lv3
        {1, 55, -1, 0, 0, 0, 0}, // 10 Hỏa cầu Lv3
        {1, 0, -1, 0, 0, 0, 0}, // 11 Tâm pháp Lv3
    };

    // Shop tab 0: gear.
    public static short[][] shopGear = {
        {1, 2, 4, 17, 16, 15, 22, 21, 20},
    };

    // Shop tabs 2 (the first 40 entries: the gems) and 1 (the rest: potions and the scroll).
    public static short[][] shopStackables = {
        {11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30,
         31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
         0, 1, 2, 3, 4, 5, 6, 7},
    };
}
