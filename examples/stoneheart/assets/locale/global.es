Back | Volver
Better luck next time! | ¡Más suerte la próxima vez!
Bonus | Bono
Buy | Comprar
Choose boosters | Elige potenciadores
Coins | Monedas
Exit | Salir
Get 5 more moves | Consigue 5 movimientos más
Goal | Meta
Level | Nivel
Level complete! | ¡Nivel superado!
Map | Mapa
Match three stones of a colour | Junta tres piedras del mismo color
Moves | Movimientos
Next | Siguiente
No | No
Not enough coins! | ¡No tienes monedas suficientes!
Out of moves! | ¡Sin movimientos!
Play | Jugar
Retry | Reintentar
Score | Puntos
Skip | Saltar
Start | Empezar
Stone Demo | Stone Demo
Yes | Sí
for | por
Score: | Puntos:
Highscore: | Récord:
Could be better | Podría ser mejor
Nice! | ¡Bien!
Magical! | ¡Mágico!
Enchanting! | ¡Encantador!
OK | Vale
Great! | ¡Genial!
ENCHANTING! | ¡ENCANTADOR!
MAGICAL! | ¡MÁGICO!
SPOOKY! | ¡ESCALOFRIANTE!
Push back again to exit. | Pulsa atrás otra vez para salir.
Collect All Flowers! | ¡Recoge todas las flores!
Find All Rings | Encuentra todos los anillos
Gather All Sand | Recoge toda la arena
All Flowers gathered! | ¡Todas las flores recogidas!
All Rings are yours! | ¡Todos los anillos son tuyos!
All Sand gathered! | ¡Toda la arena recogida!
Green Frog | Rana verde
Bluebird's Feather | Pluma de azulejo
Pink Oyster | Ostra rosa
Orange Turtle | Tortuga naranja
Red Crab | Cangrejo rojo
Wrecks the stones trying to catch a fly | Rompe las piedras cazando una mosca
Makes one stone fly away | Hace volar una piedra
Pulverizes one color | Pulveriza un color
Eats a horizontal line of stones | Se come una fila de piedras
Shuffles a large square | Revuelve un cuadrado grande
Leave the level? | ¿Salir del nivel?
Leave | Salir
Continue | Seguir
Bonus level | Nivel de bono
Collect as many coins as you can! | ¡Recoge todas las monedas que puedas!
