INSERT INTO tracks (title, url) VALUES
    ('Al-Fatiha', 'http://localhost:8089/al-fatiha.mp3'),
    ('Ayat al-Kursi', 'http://localhost:8089/ayat-al-kursi.mp3'),
    ('Al-Falaq', 'http://localhost:8089/al-falaq.mp3'),
    ('An-Nas', 'http://localhost:8089/an-nas.mp3');
